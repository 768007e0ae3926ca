package com.dc.battery.monitor2_ancel.fragment;

import android.widget.TextView;

import app.db.BatteryInfoStore;
import app.util.BleUtils;

import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.base.BaseFragment;
import com.dc.battery.monitor2_ancel.bean.BatteryInfo;

/**
 * The "firmware is up to date" page with the current device's firmware version.
 */
public class LastFirmwareFragment extends BaseFragment {

    public static LastFirmwareFragment newInstance() {
        return new LastFirmwareFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_last_firmware;
    }

    @Override
    protected void initViews() {
        TextView tvVersion = getView().findViewById(R.id.firmware_version);
        // Without a stored record for the last device the version line stays empty.
        BatteryInfo info = BatteryInfoStore.getInstance().getBatteryInfo(BleUtils.getLastMac());
        if (info != null) {
            tvVersion.setText(getString(R.string.firmware_current_version, String.valueOf(info.version)));
        }
    }
}
