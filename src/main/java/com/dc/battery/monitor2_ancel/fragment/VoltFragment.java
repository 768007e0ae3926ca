/*
 * Displays one voltage reading: the value, charge, state, test time and a curve of the points that
 * came with it. init asks the presenter for the last stored reading, which comes back through
 * showResult. Afterwards event 20004 delivers live readings to the same method, while a successful
 * connection (20001) or event 20010 requests the stored reading again. showResult fills the text
 * views and hands the point list to showCurve, which turns it into the index and voltage arrays
 * the curve takes.
 */
package com.dc.battery.monitor2_ancel.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.TimeFormats;

import com.blankj.utilcode.util.ActivityUtils;
import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.activity.VoltageHistoryActivity;
import com.dc.battery.monitor2_ancel.base.MvpFragment;
import com.dc.battery.monitor2_ancel.bean.BMMessage;
import com.dc.battery.monitor2_ancel.bean.BUPoint;
import com.dc.battery.monitor2_ancel.bean.VoltTestResultBean;
import com.dc.battery.monitor2_ancel.ble.BleConnection;
import com.dc.battery.monitor2_ancel.presenter.VoltTestPresenter;
import com.dc.battery.monitor2_ancel.ui.VoltCurve;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.db.BatteryInfoStore;

import view.VoltTestView;

/**
 * Voltage tab: the last stored reading, then the live readings (event 20004) with their curve.
 * Its button opens the voltage history.
 */
public class VoltFragment extends MvpFragment<VoltTestPresenter> implements VoltTestView {

    private TextView mTvVolt;
    private TextView mTvPower;
    private TextView mTvStatus;
    private TextView mTvTime;
    private VoltCurve mCurve;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_volt;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mTvVolt = view.findViewById(R.id.tv_volt_value);
        mTvPower = view.findViewById(R.id.tv_volt_power);
        mTvStatus = view.findViewById(R.id.tv_volt_status);
        mTvTime = view.findViewById(R.id.tv_volt_time);
        mCurve = view.findViewById(R.id.volt_curve);
        // The device restarts its live list after 300 readings, one a second.
        mCurve.setSlots(300);
        // The history button opens VoltageHistoryActivity without extras.
        view.findViewById(R.id.btn_volt_history).setOnClickListener(v -> ActivityUtils.startActivity(VoltageHistoryActivity.class));
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected VoltTestPresenter createPresenter() {
        return new VoltTestPresenter(this);
    }

    @Override
    protected void init() {
        presenter.loadVoltResult();
        // Registered after the first load is requested and unregistered in onDestroyView, so live
        // readings are only handled while the view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void showResult(VoltTestResultBean result) {
        // A null reading, stored or live, blanks every field and clears the curve instead of
        // failing.
        if (result == null) {
            mTvVolt.setText("--");
            mTvPower.setText("");
            mTvStatus.setText("");
            mTvTime.setText("");
            mCurve.setPoints(new int[0], new float[0]);
            return;
        }
        // Locale.ENGLISH keeps a dot as the decimal separator; 12.456 shows as "12.46V".
        mTvVolt.setText(String.format(Locale.ENGLISH, "%.2fV", result.voltage));
        mTvPower.setText(getString(R.string.volt_charge, result.batteryPower));
        // Status 1..4 index the state names; other values show no state.
        String[] states = getResources().getStringArray(R.array.BatteryVoltState);
        // Example: status 3 picks states[2]; status 0, or 5 with four names, leaves the state
        // empty.
        String state = result.status >= 1 && result.status <= states.length ? states[result.status - 1] : "";
        mTvStatus.setText(getString(R.string.test_state, state));
        // Statuses 2 and 3 are drawn in the lead colour, every other status in the normal text
        // colour.
        mTvStatus.setTextColor(getResources().getColor(result.status == 2 || result.status == 3 ? R.color.lead : R.color.text_dark));
        mTvTime.setText(getString(R.string.test_time, TimeFormats.formatDateTimeSeconds(result.testTime)));
        showCurve(result);
    }

    /**
     * Reading i of the live list sits at slot i + 1; the -1 placeholders that pad the list to the
     * current second are left out.
     */
    private void showCurve(VoltTestResultBean result) {
        String name = BatteryInfoStore.getInstance().getProductName(result.mac);
        // The threshold depends on the product name stored for the reading's own MAC: 12.8 V for
        // "Li Battery Monitor", 12.0 V otherwise.
        mCurve.setThreshold("Li Battery Monitor".equals(name) ? 12.8f : 12.0f);
        List<BUPoint> list = result.buPointList;
        // A first pass counts the kept points so both arrays are sized exactly; any negative value
        // is dropped, not only -1.
        int count = 0;
        if (list != null) {
            for (BUPoint point : list) {
                if (point.v >= 0) count++;
            }
        }
        int[] indexes = new int[count];
        float[] volts = new float[count];
        for (int i = 0, n = 0; list != null && i < list.size(); i++) {
            if (list.get(i).v >= 0) {
                // Example: values [12.1, -1, 12.3] give indexes [1, 3] and volts [12.1, 12.3], so
                // slot 2 stays a gap.
                indexes[n] = i + 1;
                volts[n++] = list.get(i).v;
            }
        }
        mCurve.setPoints(indexes, volts);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BMMessage messageEvent) {
        // Events are ignored while the fragment is not added, since showResult reads strings and
        // resources.
        if (!isAdded()) {
            return;
        }
        switch (messageEvent.type) {
            case 20004:
                showResult((VoltTestResultBean) messageEvent.data);
                break;
            case 20001:
                // The payload of 20001 is an int connection state; only a successful connection
                // reloads.
                if ((int) messageEvent.data == BleConnection.CONNECT_SUCCESS) {
                    presenter.loadVoltResult();
                }
                break;
            case 20010:
                presenter.loadVoltResult();
                break;
        }
    }
}
