/*
 * Lists stored batteries first, then nearby monitors that are not stored, and makes a tapped row
 * the device the app shows and connects to. Rows are rebuilt by merging the store with the scan
 * recorder's device list: once on show, every 2 s while open, and on certain bus events. Choosing
 * a row saves its MAC and posts a 20010 message on the event bus. A device in range is posted with
 * a connect flag, after any current link is closed and a pause has passed. Stored rows open a
 * HomeParameterDialog, whose change callbacks rebuild the list. Event-bus registration and the
 * timer last from show to dismiss.
 */
package com.dc.battery.monitor2_ancel.ui.devicemanagerview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.BatteryInfoStore;
import app.util.BleUtils;

import ble.BleBluetooth;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.bean.BMMessage;
import com.dc.battery.monitor2_ancel.bean.BatteryInfo;
import com.dc.battery.monitor2_ancel.bean.DevicesBean;
import com.dc.battery.monitor2_ancel.ble.BleService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import util.ScanRecorder;

/**
 * Device manager: the stored batteries first, then monitors seen by the scan that are not stored.
 * Tapping a row makes it the current device (connecting to it when it is in range); the gear opens
 * its parameters.
 */
public class DeviceDialog extends Dialog {
    /**
     * Holds the periodic refresh timer. Only selectDevice's delayed post lies outside it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private DeviceAdapter adapter;
    private View emptyView;
    /**
     * Kept so dismiss can close an open parameter dialog along with this one.
     */
    private HomeParameterDialog parameterDialog;

    public DeviceDialog(@NonNull Context context) {
        super(context, R.style.BottomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_device_manager, null);
        setContentView(view);
        emptyView = view.findViewById(R.id.device_empty);
        RecyclerView recycler = view.findViewById(R.id.device_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new DeviceAdapter(new ArrayList<>());
        // Reads the row from the adapter's current data, which each refresh replaces with a new
        // list.
        adapter.setOnItemClickListener((a, v, position) -> selectDevice(adapter.getData().get(position)));
        recycler.setAdapter(adapter);
        view.findViewById(R.id.device_close).setOnClickListener(v -> dismiss());
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        // The window is set to full width at the screen bottom on each show.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        // An immediate rebuild, so the list does not wait for the first 2 s tick.
        refresh();
        // The guard avoids registering twice when show runs again before dismiss. EventBus rejects
        // a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Monitors found by the running scan appear while the dialog is open.
        disposables.add(Observable.interval(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> refresh()));
    }

    @Override
    public void dismiss() {
        // clear() disposes the timers but leaves the container usable, so the next show can add a
        // new one.
        disposables.clear();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (parameterDialog != null && parameterDialog.isShowing()) {
            parameterDialog.dismiss();
        }
        super.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BMMessage event) {
        // Only these three message types trigger a rebuild. 20010 is also what selectDevice posts.
        switch (event.type) {
            case 20001:
            case 20010:
            case 20022:
                refresh();
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the rows: stored batteries in store order, then scanned monitors not yet stored.
     */
    private void refresh() {
        // Before onCreate has built the adapter there is nothing to fill, so early calls do
        // nothing.
        if (adapter == null) {
            return;
        }
        List<DevicesBean> scanned = ScanRecorder.getInstance().getDevices();
        Set<String> scannedMacs = new HashSet<>();
        for (DevicesBean bean : scanned) {
            // MACs are upper-cased with Locale.US, so membership tests below ignore case whatever
            // the device locale.
            scannedMacs.add(bean.deviceMac.toUpperCase(Locale.US));
        }
        List<DeviceItem> items = new ArrayList<>();
        Set<String> storedMacs = new HashSet<>();
        for (BatteryInfo info : BatteryInfoStore.getInstance().getAll()) {
            // A stored battery uses the scanned bean when present. Otherwise a bean is built from
            // its stored MAC and BLE name.
            DevicesBean bean = findScanned(scanned, info.batteryMac);
            if (bean == null) {
                bean = new DevicesBean();
                bean.deviceMac = info.batteryMac;
                bean.bleName = info.bleName;
            }
            storedMacs.add(info.batteryMac.toUpperCase(Locale.US));
            // inRange is true only if the scan saw this MAC.
            items.add(new DeviceItem(bean, info, scannedMacs.contains(info.batteryMac.toUpperCase(Locale.US))));
        }
        // Second pass: scanned monitors without a stored record are appended in scan order, with
        // no record and marked in range.
        for (DevicesBean bean : scanned) {
            if (!storedMacs.contains(bean.deviceMac.toUpperCase(Locale.US))) {
                items.add(new DeviceItem(bean, null, true));
            }
        }
        adapter.setNewData(items);
        // An empty list shows the placeholder view instead of the recycler content.
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Linear, case-insensitive search. It returns the first match, or null when the MAC was not
     * scanned.
     */
    private static DevicesBean findScanned(List<DevicesBean> scanned, String mac) {
        for (DevicesBean bean : scanned) {
            if (bean.deviceMac.equalsIgnoreCase(mac)) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Needs the connected flag, a current device and a MAC match. A current device that is not
     * connected does not count.
     */
    private static boolean isConnected(String mac) {
        return BleService.connected && BleService.currentDevice != null
                && mac.equalsIgnoreCase(BleService.currentDevice.mac);
    }

    /**
     * The picked device becomes the last device. One in range is connected: the current link is
     * closed first and the request follows after a short pause, as the main screen does. A stored
     * one out of range only switches the shown data (connect flag false).
     */
    private void selectDevice(DeviceItem item) {
        String mac = item.device.deviceMac;
        // Tapping the device already connected only closes the dialog.
        if (isConnected(mac)) {
            dismiss();
            return;
        }
        // Saved before both branches, so even an out-of-range pick becomes the last device.
        BleUtils.saveLastMac(mac);
        if (!item.inRange) {
            // An out-of-range stored device is posted at once with connect false, and no link is
            // touched.
            EventBus.getDefault().post(new BMMessage<>(20010, item.device, false));
            dismiss();
            return;
        }
        long delay = 0;
        if (BleService.currentDevice != null) {
            // Auto-connect stays off until the new link is up, so the scan does not take another.
            BleBluetooth.getInstance().setReconnectEnabled(false);
            BleService.currentDevice.bleBluetooth.close();
            // The 800 ms wait gives the closed link time before the connect request. With no
            // current device, the delay is 0.
            delay = 800;
        }
        DevicesBean device = item.device;
        // Not added to disposables, so the dismiss just below does not cancel the pending connect
        // post.
        Observable.timer(delay, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> EventBus.getDefault().post(new BMMessage<>(20010, device, true)));
        dismiss();
    }

    private void openParameters(String mac) {
        // A new dialog is made on each gear tap. The field keeps only the latest one.
        parameterDialog = new HomeParameterDialog(getContext());
        parameterDialog.show();
        parameterDialog.setDevice(mac);
        parameterDialog.setDeleteVisible(true);
        // The name is shown selected only when this MAC is the connected device.
        parameterDialog.setNameSelected(isConnected(mac));
        parameterDialog.setListener(new HomeParameterDialog.ParameterChangeListener() {
            @Override
            public void onNameChanged(String mac, String name) {
                refresh();
            }

            @Override
            public void onTypeChanged(String mac, int type, int customType) {
                refresh();
            }

            @Override
            public void onDeviceDeleted(String mac) {
                // After a delete, the rebuild drops the row. If the scan still sees the monitor,
                // it comes back as an unstored nearby row.
                parameterDialog.dismiss();
                refresh();
            }
        });
    }

    /**
     * One row: the device (scan data when in range), its stored record or null, and whether the
     * scan saw it.
     */
    private static class DeviceItem {
        final DevicesBean device;
        final BatteryInfo info;
        final boolean inRange;

        DeviceItem(DevicesBean device, BatteryInfo info, boolean inRange) {
            this.device = device;
            this.info = info;
            this.inRange = inRange;
        }
    }

    private class DeviceAdapter extends BaseQuickAdapter<DeviceItem, BaseViewHolder> {

        DeviceAdapter(@Nullable List<DeviceItem> data) {
            super(R.layout.item_device, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DeviceItem item) {
            String mac = item.device.deviceMac;
            // Name order: the stored battery name, then the BLE name, then the MAC without colons.
            String name = item.info == null ? null : item.info.batteryName;
            if (TextUtils.isEmpty(name)) {
                name = TextUtils.isEmpty(item.device.bleName) ? mac.replaceAll(":", "") : item.device.bleName;
            }
            helper.setText(R.id.device_name, name);
            helper.setText(R.id.device_mac, mac.replaceAll(":", ""));
            // Connected wins over nearby, and nearby wins over saved.
            int stateText;
            if (isConnected(mac)) {
                stateText = R.string.device_state_connected;
            } else if (item.inRange) {
                stateText = R.string.device_state_nearby;
            } else {
                stateText = R.string.device_state_saved;
            }
            TextView tvState = helper.getView(R.id.device_state);
            tvState.setText(stateText);
            tvState.setSelected(isConnected(mac));
            // The row is highlighted when its MAC matches the saved last MAC, whether or not it is
            // connected.
            helper.itemView.setSelected(mac.equalsIgnoreCase(BleUtils.getLastMac()));
            // Parameters exist only for a stored battery.
            View settings = helper.getView(R.id.device_settings);
            // INVISIBLE keeps the gear's space, so rows without one stay aligned.
            settings.setVisibility(item.info == null ? View.INVISIBLE : View.VISIBLE);
            // Set again on each bind, because recycled holders move between rows.
            settings.setOnClickListener(v -> openParameters(mac));
        }
    }

    /**
     * The SoC threshold table: 11 voltages for 100 % down to 0 %. When editable, + and - change a
     * value: a tap or the release of a hold commits (preview false), and while held the change
     * repeats as a preview (preview true).
     */
    public static class MyParameterAdapt extends BaseQuickAdapter<Float, BaseViewHolder> {
        /**
         * When false, the buttons are hidden, but their touch and click listeners are still set.
         */
        private final boolean editable;
        private OnVoltageChangeListener voltageChangeListener;

        public MyParameterAdapt(@Nullable List<Float> socVoltages, boolean editable) {
            super(R.layout.item_parameter, socVoltages);
            this.editable = editable;
        }

        public void setVoltageChangeListener(OnVoltageChangeListener listener) {
            this.voltageChangeListener = listener;
        }

        @Override
        protected void convert(BaseViewHolder helper, Float item) {
            int count = getData().size();
            int position = helper.getAdapterPosition();
            // Rows run from 100 % down to 0 %. With 11 values, position 0 gives 100 %, position 3
            // gives (10 − 3) × 100 / 10 = 70 %, and position 10 gives 0 %. Math.max guards a
            // one-row list.
            helper.setText(R.id.parameter_percent, (count - 1 - position) * 100 / Math.max(1, count - 1) + "%");
            helper.setText(R.id.parameter_voltage, String.format(Locale.US, "%.2fV", item));
            View minus = helper.getView(R.id.parameter_minus);
            View plus = helper.getView(R.id.parameter_plus);
            minus.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);
            plus.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);
            // New listeners on each bind, since the holder may now show another row.
            minus.setOnTouchListener(new RepeatTouchListener(helper, false));
            plus.setOnTouchListener(new RepeatTouchListener(helper, true));
            // Clicks that come without touches (keyboard, accessibility) commit a single step.
            minus.setOnClickListener(v -> step(helper, false));
            plus.setOnClickListener(v -> step(helper, true));
        }

        /**
         * A single commit with an empty disposable, as no timer runs. A holder no longer bound
         * reports a negative position and is ignored.
         */
        private void step(BaseViewHolder holder, boolean increase) {
            int index = holder.getAdapterPosition();
            if (voltageChangeListener != null && index >= 0) {
                voltageChangeListener.onVoltageChanged(increase, index, false, Disposables.empty());
            }
        }

        /**
         * Down starts a timer that previews a step every 100 ms after 500 ms; up commits one more
         * step unless the listener stopped the timer at a limit.
         */
        private class RepeatTouchListener implements View.OnTouchListener {
            private final BaseViewHolder holder;
            private final boolean increase;
            private Disposable repeat;
            /**
             * Captured on ACTION_DOWN, so every preview and the final commit of one press target
             * the same row.
             */
            private int index;

            RepeatTouchListener(BaseViewHolder holder, boolean increase) {
                this.holder = holder;
                this.increase = increase;
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the view handle the touch itself. Its click then calls
                // step, which also does nothing without a listener.
                if (voltageChangeListener == null) {
                    return false;
                }
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setPressed(true);
                        index = holder.getAdapterPosition();
                        if (index < 0) {
                            return false;
                        }
                        // A lambda cannot refer to the variable being assigned, so the array
                        // passes the timer's own disposable to the listener, which may dispose it
                        // at a limit.
                        Disposable[] self = new Disposable[1];
                        // The first preview comes 500 ms after down, then one every 100 ms. A 1 s
                        // hold gives previews at 500, 600, … 1000 ms, which is 6 of them.
                        repeat = self[0] = Observable.interval(500, 100, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(t -> voltageChangeListener.onVoltageChanged(increase, index, true, self[0]));
                        // Returning true consumes the gesture, so the click listener does not also
                        // fire on touch.
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setPressed(false);
                        // If the listener disposed the timer at a limit, isDisposed is true and no
                        // extra commit is sent.
                        if (repeat != null && !repeat.isDisposed()) {
                            repeat.dispose();
                            // A cancelled gesture stops the timer without committing.
                            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                                voltageChangeListener.onVoltageChanged(increase, index, false, repeat);
                            }
                        }
                        repeat = null;
                        return true;
                    default:
                        // Moves and other actions are consumed with no effect, and the timer keeps
                        // running.
                        return true;
                }
            }
        }
    }

    /**
     * preview true reports a repeating step during a hold, and false commits. d is the hold timer,
     * or an empty disposable for a single click.
     */
    public interface OnVoltageChangeListener {
        void onVoltageChanged(boolean increase, int index, boolean preview, Disposable d);
    }
}
