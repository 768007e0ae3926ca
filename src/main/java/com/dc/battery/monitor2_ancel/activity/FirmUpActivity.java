/*
 * Shows the firmware state of a battery monitor in the layout_fw container and swaps in the
 * new-firmware fragment when an update is known. If the launching intent has extras, their
 * version, url and file type are shown directly. Otherwise, while BLE is connected, a query is
 * posted to a remote version service, and a response carrying a url triggers the same swap.
 * Through setTouchEnabled(false), all touches and back presses are swallowed with a toast until it
 * is set true again.
 */
package com.dc.battery.monitor2_ancel.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import app.db.BatteryInfoStore;
import app.util.BleUtils;

import butterknife.OnClick;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.base.BaseActivity;
import com.dc.battery.monitor2_ancel.bean.BatteryInfo;
import com.dc.battery.monitor2_ancel.bean.FirmUpResponse;
import com.dc.battery.monitor2_ancel.ble.BleService;
import com.dc.battery.monitor2_ancel.fragment.HasNewFragment;
import com.dc.battery.monitor2_ancel.fragment.LastFirmwareFragment;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class FirmUpActivity extends BaseActivity {

    // When false, touches and back navigation are blocked
    private boolean touchEnabled = true;

    /**
     * While false, both dispatchTouchEvent and onBackPressed consume input and show the upgrade
     * tip.
     */
    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked(View view) {
        // Needs no touchEnabled check, because while touches are blocked the click never reaches
        // the view.
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchEnabled) {
            return super.dispatchTouchEvent(ev);
        } else {
            ToastUtils.showShort(R.string.tips_upgrade_mcu);
            // Returning true reports the event as consumed, so no view under the activity receives
            // it.
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        if (touchEnabled) {
            super.onBackPressed();
        } else {
            ToastUtils.showShort(R.string.tips_upgrade_mcu);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_firmup;
    }

    @Override
    protected void initViews() {
        // The latest-firmware fragment is the default and stays unless a newer firmware is found.
        // commitAllowingStateLoss avoids the exception a plain commit throws after state has been
        // saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_fw, LastFirmwareFragment.newInstance())
                .commitAllowingStateLoss();

        Bundle extras = getIntent().getExtras();
        // Bundle.getFloat gives 0 when "vm" is absent and getString gives null, so partial extras
        // still reach the new-firmware fragment.
        if (extras != null) {
            showHasNewFirmware(extras.getFloat("vm"), extras.getString("url"), extras.getString("fileType"));
        } else if (BleService.connected) {
            checkFirmwareUpdate();
        }
    }

    /**
     * Reads BleService.currentDevice, so it is reached only while BleService.connected is true.
     */
    private void checkFirmwareUpdate() {
        // Stays "bm2" when bleName is empty. An exact name match gives "bm2li", and otherwise
        // "bm2ch852" when bleBluetooth.ch852 is set.
        String ptype = "bm2";
        if (!TextUtils.isEmpty(BleService.currentDevice.bleName)) {
            if (BleService.currentDevice.bleName.equals("Li Battery Monitor")) {
                ptype = "bm2li";
            } else if (BleService.currentDevice.bleBluetooth.ch852) {
                ptype = "bm2ch852";
            }
        }
        // Checked before the loading dialog is shown, so a failed check leaves no dialog open.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort(R.string.network_error);
            return;
        }
        showDefaultLoading();
        Map<String, String> params = new HashMap<>();
        // The stored BatteryInfo is looked up by the same MAC; when none exists, vflag and vm are
        // left out of the request.
        params.put("mac", BleUtils.getLastMac());
        BatteryInfo batteryInfo = BatteryInfoStore.getInstance().getBatteryInfo(BleUtils.getLastMac());
        if (batteryInfo != null) {
            String vFlag = batteryInfo.vFlag;
            if (!TextUtils.isEmpty(vFlag))
                params.put("vflag", vFlag);
            params.put("vm", batteryInfo.version + "");
        }
        params.put("method", "queryFirmUpgrade");
        // Every language other than English is sent as "cn".
        params.put("lang", !getResources().getConfiguration().locale.getLanguage().equals("en") ?
                "cn" : "en");
        params.put("ptype", ptype);
        // In the localZone value below, integer division truncates: an offset of 19,800,000 ms
        // gives 19800000/60/60/1000 = 5, and -18,000,000 ms gives -5.
        params.put("typeCode", "YOUR_TYPE_CODE");
        // UTC offset in whole hours
        params.put("localZone", TimeZone.getDefault().getOffset(Calendar.getInstance().getTimeInMillis()) / 60 / 60 / 1000 + "");

        // Tagging with the activity lets pending requests be cancelled by that tag.
        OkGo.<String>post("https://api.firmware-service.example/v1/versionInterface?")
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.showShort(R.string.fab_loading_tips_failure);
                        dismissProgressDialog();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            // Dismissed before parsing so the dialog closes even when parsing
                            // throws.
                            dismissProgressDialog();
                            FirmUpResponse resp = new Gson().fromJson(response.body(), FirmUpResponse.class);
                            // A null body, missing data or empty url leaves the current fragment
                            // in place. A vm that is not a number makes parseFloat throw, which
                            // the catch below absorbs.
                            if (null != resp.data && !TextUtils.isEmpty(resp.data.url)) {
                                showHasNewFirmware(Float.parseFloat(resp.data.vm), resp.data.url, resp.data.fileType);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Replaces whatever occupies layout_fw with the latest-firmware fragment.
     */
    public void showLastFirmware() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_fw, LastFirmwareFragment.newInstance())
                .commitAllowingStateLoss();
    }

    /**
     * Replaces layout_fw with a new-firmware fragment built from the given version, download url
     * and file type.
     */
    public void showHasNewFirmware(float vm, String url, String fileType) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_fw, HasNewFragment.newInstance(vm, url, fileType))
                .commitAllowingStateLoss();
    }
}
