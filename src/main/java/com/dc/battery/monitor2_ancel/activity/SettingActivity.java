/*
 * Shows and stores the user's notification and battery alarm settings, and opens the device,
 * software, firmware, about and language screens. initViews reads each setting from PrefsHelper
 * and applies it to its switch, row visibility and text. Only after that does it register
 * listeners, so later user changes are written back through onCheckedChanged, the two frequency
 * callbacks and the AlarmView callbacks. Each frequency is stored as an index into the
 * IntervalTime string array and is shown through refreshDailyText or refreshAbnormalText. The
 * pickers are built on first use and kept for the activity's life, and onBackPressed closes an
 * open picker before leaving.
 */
package com.dc.battery.monitor2_ancel.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;

import picker.OptionsPicker;

import app.util.AppUtils;
import app.util.PrefsHelper;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.base.BaseActivity;
import com.dc.battery.monitor2_ancel.ble.BleService;
import com.dc.battery.monitor2_ancel.ui.AlarmView;
import com.dc.battery.monitor2_ancel.ui.devicemanagerview.DeviceDialog;
import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;

public class SettingActivity extends BaseActivity implements AlarmView.AlarmListener, CompoundButton.OnCheckedChangeListener {


    @BindView(R.id.daily_notify_switch)
    SwitchButton mDailyNotifySwitch;
    @BindView(R.id.abnormal_notify_switch)
    SwitchButton mAbnormalNotifySwitch;
    @BindView(R.id.power_alarm_switch)
    SwitchButton mPowerAlarmSwitch;
    @BindView(R.id.daily_notify_text)
    TextView mDailyNotifyText;
    @BindView(R.id.daily_power_notify_text)
    TextView mAbnormalNotifyText;
    @BindView(R.id.alarm)
    AlarmView mAlarmView;
    @BindView(R.id.language)
    TextView language;
    @BindView(R.id.power_alarm_fl)
    FrameLayout mPowerAlarmFl;
    @BindView(R.id.daily_ll)
    LinearLayoutCompat mDailyLl;
    @BindView(R.id.abnormal_ll)
    LinearLayoutCompat mAbnormalLl;
    /**
     * Rebuilt on every device manager click; onDestroy dismisses whichever instance is showing.
     */
    private DeviceDialog deviceDialog;
    /**
     * Created lazily by showAbnormalPicker and reused after that; null until the first show.
     */
    private OptionsPicker<String> abnormalFrequencyPicker;
    private OptionsPicker<String> dailyFrequencyPicker;

    /**
     * Positive button handler of the Bluetooth prompt; the dialog arguments are unused.
     */
    private void requestEnableBluetooth(DialogInterface dialog, int which) {
        AppUtils.enableBluetooth(this);
    }

    /**
     * Negative button handler: declining to enable Bluetooth still opens the device dialog, using
     * the instance created just before the prompt was built.
     */
    private void showDeviceDialog(DialogInterface dialog, int which) {
        deviceDialog.show();
    }

    @OnClick({R.id.back, R.id.device_manager, R.id.software, R.id.firmware_update, R.id.daily_ll, R.id.abnormal_ll, R.id.about, R.id.ll_language})
    protected void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.daily_ll:
                showDailyPicker();
                break;
            case R.id.abnormal_ll:
                showAbnormalPicker();
                break;
            case R.id.device_manager:
                // Returns early when AppUtils.isClickAllowed refuses the click, so no event is
                // logged and no dialog is built.
                if (!AppUtils.isClickAllowed()) {
                    return;
                }
                MobclickAgent.onEvent(this, "DeviceManager");
                // The new dialog is assigned before the Bluetooth check, so the immediate show and
                // the prompt's cancel handler both use this instance.
                deviceDialog = new DeviceDialog(this);
                if (AppUtils.isBluetoothEnabled()) {
                    deviceDialog.show();
                } else {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.no_blue_settings_tip)
                            .setIcon(R.mipmap.ic_launcher)
                            .setTitle(R.string.system_tip)
                            .setCancelable(true)
                            .setPositiveButton(R.string.confirm, this::requestEnableBluetooth)
                            .setNegativeButton(R.string.cancel, this::showDeviceDialog)
                            .create()
                            .show();
                }
                break;
            case R.id.software:
                ActivityUtils.startActivity(SoftWareActivity.class);
                break;
            case R.id.firmware_update:
                // Firmware update needs a live BLE link, read from the static BleService.connected
                // flag; without one only a toast is shown.
                if (BleService.connected) {
                    ActivityUtils.startActivity(FirmUpActivity.class);
                } else {
                    ToastUtils.showShort(R.string.please_connect_blue_device);
                }
                break;
            case R.id.about:
                ActivityUtils.startActivity(AboutActivity.class);
                break;
            case R.id.ll_language:
                ActivityUtils.startActivity(LanguageActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Only options1 is stored, because the items set on the picker form a single list. options2 and
     * options3 are ignored.
     */
    private void onDailyFrequencySelected(int options1, int options2, int options3) {
        // The value is saved first and then displayed, because refreshDailyText reads it back from
        // PrefsHelper rather than from the argument.
        PrefsHelper.getInstance().put("daily_notify_frequency", options1);
        refreshDailyText();
    }

    private void onAbnormalFrequencySelected(int options1, int options2, int options3) {
        PrefsHelper.getInstance().put("abnormal_notify_frequency", options1);
        refreshAbnormalText();
    }


    /**
     * The stored index selects from IntervalTime and must lie within that array, or the
     * lookup throws ArrayIndexOutOfBoundsException. When nothing is stored, default 3 picks the
     * fourth entry.
     */
    public void refreshDailyText() {
        PrefsHelper prefsHelper = PrefsHelper.getInstance();
        String[] array = getResources().getStringArray(R.array.IntervalTime);
        // The chosen entry's text is substituted into the notify_time format string.
        mDailyNotifyText.setText(String.format(getString(R.string.notify_time), array[prefsHelper.getInt("daily_notify_frequency", 3)]));
    }

    /**
     * Same lookup as refreshDailyText but for the abnormal setting, whose default index 2 selects
     * the third IntervalTime entry; a stored index outside the array throws.
     */
    public void refreshAbnormalText() {
        PrefsHelper prefsHelper = PrefsHelper.getInstance();
        String[] array = getResources().getStringArray(R.array.IntervalTime);
        mAbnormalNotifyText.setText(String.format(getString(R.string.notify_time), array[prefsHelper.getInt("abnormal_notify_frequency", 2)]));
    }

    /**
     * The picker's items, title and colour are set only on the first call. Each call then
     * preselects the stored index (default 3, the same as refreshDailyText) and shows the picker.
     */
    public void showDailyPicker() {
        if (dailyFrequencyPicker == null) {
            dailyFrequencyPicker = new OptionsPicker<>(this);
            ArrayList<String> daily = new ArrayList<>();
            Collections.addAll(daily, getResources().getStringArray(R.array.IntervalTime));
            dailyFrequencyPicker.setItems(daily);
            dailyFrequencyPicker.setTitleText(getString(R.string.daily_power_notify));
            dailyFrequencyPicker.setConfirmText(getString(R.string.select_ok));
            dailyFrequencyPicker.setTitleColor(getResources().getColor(R.color.black_999999));
        }
        int cur = PrefsHelper.getInstance().getInt("daily_notify_frequency", 3);
        dailyFrequencyPicker.setSelectedIndex(cur);
        dailyFrequencyPicker.show();
        // The listener is assigned on every call; a selection goes to onDailyFrequencySelected,
        // which saves it and updates the text.
        dailyFrequencyPicker.setOnOptionSelectedListener(this::onDailyFrequencySelected);
    }

    /**
     * Mirrors showDailyPicker for the abnormal setting, with default index 2 so the preselected
     * entry matches refreshAbnormalText.
     */
    public void showAbnormalPicker() {
        if (abnormalFrequencyPicker == null) {
            abnormalFrequencyPicker = new OptionsPicker<>(this);
            ArrayList<String> abnormal = new ArrayList<>();
            Collections.addAll(abnormal, getResources().getStringArray(R.array.IntervalTime));
            abnormalFrequencyPicker.setItems(abnormal);
            abnormalFrequencyPicker.setTitleText(getString(R.string.daily_power_notify));
            abnormalFrequencyPicker.setConfirmText(getString(R.string.select_ok));
            abnormalFrequencyPicker.setTitleColor(getResources().getColor(R.color.black_999999));
        }
        int cur = PrefsHelper.getInstance().getInt("abnormal_notify_frequency", 2);
        abnormalFrequencyPicker.setSelectedIndex(cur);
        abnormalFrequencyPicker.show();
        abnormalFrequencyPicker.setOnOptionSelectedListener(this::onAbnormalFrequencySelected);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    /**
     * Each AlarmView threshold is stored under its own key; initViews reads them back with
     * defaults 2 and 7.
     */
    @Override
    public void onPowerAlarmValue2Changed(int value) {
        PrefsHelper.getInstance().put("power_alarm_value2", value);
    }

    @Override
    public void onPowerAlarmValue1Changed(int value) {
        PrefsHelper.getInstance().put("power_alarm_value1", value);
    }

    @Override
    protected void initViews() {
        PrefsHelper prefsHelper = PrefsHelper.getInstance();

        // Each block sets the row visibility and switch state before attaching the listener, so
        // restoring the saved state does not fire onCheckedChanged and write the same value back.
        boolean dailyChecked = prefsHelper.getBoolean("daily_notify_on", true);
        mDailyLl.setVisibility(dailyChecked ? View.VISIBLE : View.GONE);
        mDailyNotifySwitch.setCheckedImmediately(dailyChecked);
        refreshDailyText();
        mDailyNotifySwitch.setOnCheckedChangeListener(this);

        boolean abnormalChecked = prefsHelper.getBoolean("abnormal_notify_on", true);
        mAbnormalLl.setVisibility(abnormalChecked ? View.VISIBLE : View.GONE);
        mAbnormalNotifySwitch.setCheckedImmediately(abnormalChecked);
        refreshAbnormalText();
        mAbnormalNotifySwitch.setOnCheckedChangeListener(this);

        // All three switches default to on, so a fresh install shows every row.
        boolean powerAlarmChecked = prefsHelper.getBoolean("power_alarm_on", true);
        mPowerAlarmFl.setVisibility(powerAlarmChecked ? View.VISIBLE : View.GONE);
        mPowerAlarmSwitch.setCheckedImmediately(powerAlarmChecked);
        int value1 = prefsHelper.getInt("power_alarm_value1", 2);
        int value2 = prefsHelper.getInt("power_alarm_value2", 7);
        // Unset thresholds default to 2 and 7. They are applied before this activity registers as
        // the view's listener.
        mAlarmView.setAlarmValues(value1, value2);
        mAlarmView.setAlarmViewListener(this);
        mPowerAlarmSwitch.setOnCheckedChangeListener(this);

        // The stored language index must lie within R.array.language_array. 0 is used when nothing is
        // stored.
        int languageIndex = prefsHelper.getInt("language", 0);
        String[] array = getResources().getStringArray(R.array.language_array);
        language.setText(array[languageIndex]);
    }

    @Override
    public void onBackPressed() {
        // Back first closes whichever frequency picker is open, checking the daily one first; only
        // when neither is showing does it leave the activity.
        if (dailyFrequencyPicker != null && dailyFrequencyPicker.isShowing()) {
            dailyFrequencyPicker.dismiss();
        } else if (abnormalFrequencyPicker != null && abnormalFrequencyPicker.isShowing()) {
            abnormalFrequencyPicker.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch stores its flag and shows or hides its settings row. Frequencies and alarm
        // values stay stored while a row is hidden, so switching it back on shows them unchanged.
        switch (buttonView.getId()) {
            case R.id.daily_notify_switch:
                PrefsHelper.getInstance().put("daily_notify_on", isChecked);
                mDailyLl.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.abnormal_notify_switch:
                PrefsHelper.getInstance().put("abnormal_notify_on", isChecked);
                mAbnormalLl.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.power_alarm_switch:
                PrefsHelper.getInstance().put("power_alarm_on", isChecked);
                mPowerAlarmFl.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps an open device dialog from outliving the activity's window.
        if (deviceDialog != null && deviceDialog.isShowing()) {
            deviceDialog.dismiss();
        }
    }
}
