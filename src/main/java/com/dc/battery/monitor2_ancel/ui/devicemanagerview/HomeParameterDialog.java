/*
 * Shows and edits one battery's stored parameters in a bottom dialog. setDevice loads the
 * BatteryInfo for a MAC from BatteryInfoStore and chooses which controls to show from the firmware
 * version and from whether that MAC is the connected BLE device. It then wires listeners for
 * battery type, custom mode, voltage thresholds and name. Each accepted edit takes the same path:
 * it changes the BatteryInfo, saves it, sends the matching BLE command, then uploads the record
 * with the current location. Until the first-edit tip has been acknowledged through a
 * SharedPreferences flag, type and voltage edits show that tip instead of applying.
 */
package com.dc.battery.monitor2_ancel.ui.devicemanagerview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.BatteryInfoStore;
import app.util.AppUtils;
import app.util.BleUtils;
import app.util.LocationProvider;
import app.util.RsaCrypto;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.activity.FirmUpActivity;
import com.dc.battery.monitor2_ancel.app.MyApp;
import com.dc.battery.monitor2_ancel.bean.BatteryInfo;
import com.dc.battery.monitor2_ancel.bean.FirmUpResponse;
import com.dc.battery.monitor2_ancel.bean.body.BaseBody;
import com.dc.battery.monitor2_ancel.bean.body.SoCBody;
import com.dc.battery.monitor2_ancel.ble.BleService;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import widget.ConfirmDialog;
import widget.LoadingDialog;

/**
 * Bottom-sheet dialog for one battery's parameters. Views are bound in onCreate, and bound again
 * when the dialog is shown after a dismiss, so every method that touches them needs it shown first.
 */
public class HomeParameterDialog extends Dialog {
    /**
     * Holds the voltage step subscriptions handed over by the adapter and the reset stream. It is
     * cleared on each setDevice and on dismiss, so repeating steps stop along with the device they
     * belonged to.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.qian_tv)
    TextView qianTv;
    @BindView(R.id.agm_tv)
    TextView agmTv;
    @BindView(R.id.custom_tv)
    TextView customTv;
    @BindView(R.id.serial_no)
    TextView serialNo;
    @BindView(R.id.custom_rg)
    RadioGroup customRg;
    @BindView(R.id.custom_way1)
    RadioButton customWay1;
    @BindView(R.id.custom_way2)
    RadioButton customWay2;
    @BindView(R.id.battery_type)
    TextView batteryType;
    @BindView(R.id.update_ll)
    LinearLayoutCompat updateLl;
    @BindView(R.id.battery_type_select_ll)
    LinearLayoutCompat batteryTypeSelectLl;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.update)
    TextView update;
    @BindView(R.id.scroll)
    NestedScrollView scroll;
    @BindView(R.id.soc_voltage_ll)
    LinearLayoutCompat socVoltageLl;
    @BindView(R.id.update_view)
    View updateView;
    @BindView(R.id.reset)
    TextView reset;
    @BindView(R.id.delete)
    TextView delete;

    /**
     * Rebuilt on each setDevice. Its data list is the live threshold list that the voltage
     * listener edits in place.
     */
    private DeviceDialog.MyParameterAdapt adapter;
    private String deviceMac;
    private ParameterChangeListener listener;
    private boolean nameSelected;
    private LoadingDialog loadingDialog;
    /**
     * Kept so showTipDialog doesn't stack a second tip and dismiss can close an open one.
     */
    private Dialog tipDialog;
    private ConfirmDialog deleteDialog;

    /**
     * Last known coordinates as text, kept between uploads. An upload made without a location fix
     * reuses the previous values, or empty strings if there has been none yet.
     */
    String latitude = "";
    String longitude = "";
    String countryCode = "";

    private Unbinder unbinder;

    private HomeParameterDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Always uses the BottomDialog theme; show() then stretches the window to full width at the
     * bottom.
     */
    public HomeParameterDialog(@NonNull Context context) {
        this(context, R.style.BottomDialog);
    }

    public void setDeleteVisible(boolean visible) {
        delete.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setListener(ParameterChangeListener listener) {
        this.listener = listener;
    }

    public void setNameSelected(boolean selected) {
        nameSelected = selected;
        tvName.setSelected(selected);
    }

    /**
     * Rebinds the whole dialog to one device. It first stops any loading indicator and pending
     * step streams left from the previous device, then picks the layout from two facts. With
     * firmware version 8 or higher on the connected device, the type picker, reset and editable
     * thresholds show. Otherwise only the type title shows, and a connected older device triggers
     * a firmware update query. The listeners capture this call's info object, so edits write into
     * it and that object is what gets saved.
     */
    public void setDevice(String mac) {
        dismissLoading();
        disposables.clear();
        deviceMac = mac;
        scroll.scrollTo(0, 0);
        // Counts as connected only if the last BLE MAC equals this one, ignoring case; a stored
        // but disconnected device gets the read-only layout.
        boolean bleConnected = BleService.connected && BleUtils.getLastMac().equalsIgnoreCase(mac);
        BatteryInfo info = BatteryInfoStore.getInstance().getBatteryInfo(mac);
        // The serial is the MAC without colons, e.g. AA:BB:CC:DD:EE:FF shows as AABBCCDDEEFF.
        serialNo.setText(info.batteryMac.replaceAll(":", ""));
        boolean isVersion8 = info.version >= 8;
        if (isVersion8 && bleConnected) {
            batteryType.setVisibility(View.GONE);
            updateLl.setVisibility(View.GONE);
            updateView.setVisibility(View.GONE);

            batteryTypeSelectLl.setVisibility(View.VISIBLE);
            reset.setVisibility(View.VISIBLE);
        } else {
            reset.setVisibility(View.GONE);
            batteryType.setVisibility(View.VISIBLE);
            batteryTypeSelectLl.setVisibility(View.GONE);
            batteryType.setText(AppUtils.getTitle(info.bleName, info.type, info.customType));

            // updateLl stays hidden in both branches here; for a connected device,
            // queryFirmUpgrade makes it visible only when the server returns a download URL.
            if (!bleConnected) {
                updateLl.setVisibility(View.GONE);
                updateView.setVisibility(View.GONE);
            } else {
                updateLl.setVisibility(View.GONE);
                updateView.setVisibility(View.VISIBLE);
                queryFirmUpgrade(mac);
            }
        }
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // The second argument tells the adapter whether thresholds may be edited, which is the
        // same condition that enables the selectable type layout.
        adapter = new DeviceDialog.MyParameterAdapt(info.getList(), isVersion8 && bleConnected);
        recycler.setAdapter(adapter);
        adapter.setVoltageChangeListener(new DeviceDialog.OnVoltageChangeListener() {
            @Override
            public void onVoltageChanged(boolean increase, int index, boolean preview, Disposable disposable) {
                HomeParameterDialog.this.disposables.add(disposable);
                MobclickAgent.onEvent(getContext(), "DeviceUpdateVoltage");
                // Before the tip has been acknowledged, the step stream is stopped and the tip is
                // shown instead of changing anything.
                if (!SPUtils.getInstance().getBoolean("first_tip_edit_parameter", false)) {
                    disposable.dispose();
                    showTipDialog();
                } else {
                    // Steps keep the list strictly descending: an increase must stay below the
                    // entry before it, and a decrease must stay above the entry after it.
                    List<Float> list = HomeParameterDialog.this.adapter.getData();
                    Float current = list.get(index);
                    float result;
                    if (increase) {
                        // Index 0 is capped at 15 V. At or above the cap no step is taken and the
                        // stream stops.
                        if (index == 0 && current >= 15) {
                            ToastUtils.showShort(getContext().getString(R.string.voltage_cant_greater) + "15V");
                            //超出最大值
                            disposable.dispose();
                            return;
                        }
                        // Adding a BigDecimal built from the float's text gives 12.61 for 12.6
                        // plus 0.01, so repeated steps don't pile up binary rounding.
                        result = (new BigDecimal("" + current).add(new BigDecimal("0.01"))).floatValue();
                        // Example: with list[0] = 12.9 and list[1] = 12.89, raising index 1 gives
                        // 12.90, which is not below 12.9. The step is refused with a toast naming
                        // 12.89.
                        if (index != 0 && result >= list.get(index - 1)) {
                            ToastUtils.showShort(getContext().getString(R.string.voltage_cant_greater) + current + "V");
                            disposable.dispose();
                            return;
                        }
                        // Reaching 15 V commits this step even during a preview, since the next
                        // increase at index 0 will be refused.
                        if (result >= 15) {
                            preview = false;
                        }
                    } else {
                        // The last index has a 10 V floor, mirroring the cap on index 0.
                        if (index == list.size() - 1 && current <= 10) {
                            ToastUtils.showShort(getContext().getString(R.string.voltage_cant_less) + "10V");
                            //超出最小值
                            disposable.dispose();
                            return;
                        }
                        result = (new BigDecimal("" + current).subtract(new BigDecimal("0.01"))).floatValue();
                        if (index != list.size() - 1 && result <= list.get(index + 1)) {
                            ToastUtils.showShort(getContext().getString(R.string.voltage_cant_less) + current + "V");
                            disposable.dispose();
                            return;
                        }
                        // Likewise, reaching 10 V commits the step.
                        if (result <= 10) {
                            preview = false;
                        }
                    }
                    // The list is updated in place and written back into info, so the saved record
                    // and later uploads carry the new thresholds.
                    list.set(index, result);
                    HomeParameterDialog.this.adapter.notifyItemChanged(index);
                    info.setList(list);
                    if (!preview) {
                        BatteryInfoStore.getInstance().save(info.batteryMac, info, false);
                        // Only the changed index and its new value are sent to the device.
                        BleUtils.sendVoltageThreshold(index, result);
                        uploadWithLocation(info);
                    }
                }
            }
        });
        // Sets the radio state from the stored mode. A value other than 1 or 2 leaves both buttons
        // unchecked by this call.
        updateCustomWay(info.customType);
        customRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                MobclickAgent.onEvent(getContext(), "DeviceChangedCustom");
                // The chosen mode is saved, then sent as mode command 3, the same command the
                // custom type button sends, so the device receives the type and the custom mode
                // together.
                switch (checkedId) {
                    case R.id.custom_way1:
                        info.customType = 1;
                        updateCustomWay(1);
                        break;
                    case R.id.custom_way2:
                        info.customType = 2;
                        updateCustomWay(2);
                        break;
                }
                BatteryInfoStore.getInstance().save(info.batteryMac, info, false);
                BleUtils.sendModeCommand(3, info.customType);
                uploadWithLocation(info);

                if (HomeParameterDialog.this.listener != null) {
                    HomeParameterDialog.this.listener.onTypeChanged(mac, info.type, info.customType);
                }
            }
        });
        selectType(info.type);
        qianTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the type that is already selected does nothing, so no duplicate command
                // or upload is sent.
                if (qianTv.isSelected()) {
                    return;
                }
                MobclickAgent.onEvent(getContext(), "DeviceChangedType");
                if (!SPUtils.getInstance().getBoolean("first_tip_edit_parameter", false)) {
                    showTipDialog();
                } else {
                    selectType(1);
                    info.type = 1;
                    BatteryInfoStore.getInstance().save(info.batteryMac, info, false);
                    // sendModeCommand receives the new type (1, 2 or 3), and the current custom
                    // mode always goes with it.
                    BleUtils.sendModeCommand(1, info.customType);
                    uploadWithLocation(info);

                    if (HomeParameterDialog.this.listener != null) {
                        HomeParameterDialog.this.listener.onTypeChanged(mac, info.type, info.customType);
                    }
                }
            }
        });
        agmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agmTv.isSelected()) {
                    return;
                }
                MobclickAgent.onEvent(getContext(), "DeviceChangedType");
                if (!SPUtils.getInstance().getBoolean("first_tip_edit_parameter", false)) {
                    showTipDialog();
                } else {
                    selectType(2);
                    info.type = 2;
                    BatteryInfoStore.getInstance().save(info.batteryMac, info, false);
                    BleUtils.sendModeCommand(2, info.customType);
                    uploadWithLocation(info);

                    if (HomeParameterDialog.this.listener != null) {
                        HomeParameterDialog.this.listener.onTypeChanged(mac, info.type, info.customType);
                    }
                }
            }
        });
        // Type 3 also reveals the custom mode radios and the threshold list through selectType.
        customTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customTv.isSelected()) {
                    return;
                }
                MobclickAgent.onEvent(getContext(), "DeviceChangedType");
                if (!SPUtils.getInstance().getBoolean("first_tip_edit_parameter", false)) {
                    showTipDialog();
                } else {
                    selectType(3);
                    info.type = 3;
                    BatteryInfoStore.getInstance().save(info.batteryMac, info, false);
                    BleUtils.sendModeCommand(3, info.customType);
                    uploadWithLocation(info);

                    if (HomeParameterDialog.this.listener != null) {
                        HomeParameterDialog.this.listener.onTypeChanged(mac, info.type, info.customType);
                    }
                }
            }
        });
        String name = info.batteryName;
        // An empty name falls back to the MAC without colons, the same text as the serial number.
        if (TextUtils.isEmpty(name)) {
            name = info.batteryMac.replaceAll(":", "");
        }
        tvName.setText(name);
        // The listener keeps this call's info and flags; the name callback uploads only when both
        // flags were true.
        tvName.setOnClickListener(new NameEditClickListener(this, info, isVersion8, bleConnected, mac));
    }

    /**
     * Exactly one of the three type views ends up selected. The custom mode radios and threshold
     * list show only for type 3, and any value other than 2 or 3 is treated as type 1.
     */
    private void selectType(int type) {
        qianTv.setSelected(false);
        agmTv.setSelected(false);
        customTv.setSelected(false);

        switch (type) {
            case 2:
                agmTv.setSelected(true);
                customRg.setVisibility(View.GONE);
                socVoltageLl.setVisibility(View.GONE);
                break;
            case 3:
                customTv.setSelected(true);
                customRg.setVisibility(View.VISIBLE);
                socVoltageLl.setVisibility(View.VISIBLE);
                break;
            default:
                qianTv.setSelected(true);
                customRg.setVisibility(View.GONE);
                socVoltageLl.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws both radio labels as two lines in grey: a 14sp title over a 12sp hint. It then
     * redraws the checked one with a blue title. For types other than 1 or 2, both labels stay
     * grey and nothing is checked here.
     */
    private void updateCustomWay(int type) {
        SpanUtils.with(customWay1).append(getContext().getString(R.string.battery_test)).setForegroundColor(Color.parseColor("#59697b")).setFontSize(14, true).append("\n")
                .append(getContext().getString(R.string.smaller)).setForegroundColor(Color.parseColor("#59697b")).setFontSize(12, true).create();
        SpanUtils.with(customWay2).append(getContext().getString(R.string.mathematical_model)).setForegroundColor(Color.parseColor("#59697b")).setFontSize(14, true).append("\n")
                .append(getContext().getString(R.string.larger)).setForegroundColor(Color.parseColor("#59697b")).setFontSize(12, true).create();
        if (type == 1) {
            customWay1.setChecked(true);
            SpanUtils.with(customWay1).append(getContext().getString(R.string.battery_test)).setForegroundColor(Color.parseColor("#0865ff")).setFontSize(14, true).append("\n")
                    .append(getContext().getString(R.string.smaller)).setForegroundColor(Color.parseColor("#59697b")).setFontSize(12, true).create();
        } else if (type == 2) {
            customWay2.setChecked(true);
            SpanUtils.with(customWay2).append(getContext().getString(R.string.mathematical_model)).setForegroundColor(Color.parseColor("#0865ff")).setFontSize(14, true).append("\n")
                    .append(getContext().getString(R.string.larger)).setForegroundColor(Color.parseColor("#59697b")).setFontSize(12, true).create();
        }
    }

    /**
     * Tells the owner about a change after it has been stored or deleted; every callback receives
     * the device MAC.
     */
    public interface ParameterChangeListener {
        void onNameChanged(String mac, String name);

        void onTypeChanged(String mac, int type, int customType);

        void onDeviceDeleted(String mac);
    }

    /**
     * Creates the loading dialog on first use and reuses it afterwards. Calling again while it
     * shows only replaces the message, which is how the reset progress updates it.
     */
    public void showLoading(String content) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(content);
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Asks for a name in an alert prefilled with content, with the cursor at its end. Confirm
     * passes on the trimmed text, or content unchanged if the text is blank; Cancel calls nothing.
     * Button styling comes after show because AlertDialog creates its buttons only when shown.
     */
    private void showEditNameDialog(String title, @NonNull String content, NameEditListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_name_edit, null);
        EditText editText = view.findViewById(R.id.name_edit);
        editText.setText(content);
        editText.setSelection(content.length());
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        KeyboardUtils.showSoftInput(editText);
        dialog.setView(view);
        // Not cancelable, so it closes only through one of its two buttons.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.cancel), (di, which) -> {
            KeyboardUtils.hideSoftInput(editText);
            di.dismiss();
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.confirm), (di, which) -> {
            KeyboardUtils.hideSoftInput(editText);
            di.dismiss();
            if (listener != null) {
                String s = editText.getText().toString().trim();
                listener.onNameEdited(TextUtils.isEmpty(s) ? content : s);
            }
        });
        dialog.show();
        try {
            TextView cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            cancelButton.setTextColor(Color.parseColor("#999999"));
            cancelButton.setAllCaps(false);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#1990ff"));
            // The title view is reached through the dialog's internal controller fields by
            // reflection. If those fields are missing, the exception is caught and the title keeps
            // its default look, while the buttons are already styled.
            Field alertField = AlertDialog.class.getDeclaredField("mAlert");
            alertField.setAccessible(true);
            Object alertController = alertField.get(dialog);
            Field titleField = alertController.getClass().getDeclaredField("mTitleView");
            titleField.setAccessible(true);
            TextView titleView = (TextView) titleField.get(alertController);
            titleView.setTextColor(Color.parseColor("#1990ff"));
            titleView.setTextSize(20);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    interface NameEditListener {
        void onNameEdited(String name);
    }

    // Package access for the name editing listeners.
    static void showEditNameDialogFor(HomeParameterDialog dialog, String title, String content, NameEditListener listener) {
        dialog.showEditNameDialog(title, content, listener);
    }

    /**
     * Lets the name callback reach the owner's listener, which may be null.
     */
    static ParameterChangeListener listenerOf(HomeParameterDialog dialog) {
        return dialog.listener;
    }

    /**
     * Shows at most one tip at a time. Only its cancel button sets the first_tip_edit_parameter
     * flag that unlocks edits. Closing it with back leaves the flag unset, so the tip appears
     * again on the next edit.
     */
    private void showTipDialog() {
        if (tipDialog != null && tipDialog.isShowing()) {
            return;
        }
        tipDialog = new Dialog(getContext(), R.style.TipDialog);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_tip, null);
        view.findViewById(R.id.cancel).setOnClickListener(v -> {
            SPUtils.getInstance().put("first_tip_edit_parameter", true);
            tipDialog.dismiss();
        });
        tipDialog.setContentView(view);
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.setCancelable(true);
        Window window = tipDialog.getWindow();
        // Width is 85% of ScreenUtils.getScreenWidth(); height wraps its content.
        window.setLayout((int) (0.85f * ScreenUtils.getScreenWidth()), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        tipDialog.show();
    }

    /**
     * Asks the version server whether newer firmware exists for the stored version, and sets the
     * update button from the answer. Without a network or a current BLE device, it disables the
     * button and sends no request.
     */
    private void queryFirmUpgrade(String mac) {
        if (!NetworkUtils.isConnected() || BleService.currentDevice == null) {
            update.setEnabled(false);
            update.setText(R.string.connect_to_bm2);
            return;
        }
        // Product type sent to the server: a device named Li Battery Monitor is bm2li; otherwise
        // the ch852 flag gives bm2ch852; otherwise bm2. An empty name stays bm2.
        String ptype = "bm2";
        if (!TextUtils.isEmpty(BleService.currentDevice.bleName)) {
            if (BleService.currentDevice.bleName.equals("Li Battery Monitor")) {
                ptype = "bm2li";
            } else if (BleService.currentDevice.bleBluetooth.ch852) {
                ptype = "bm2ch852";
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("mac", mac);
        BatteryInfo batteryInfo = BatteryInfoStore.getInstance().getBatteryInfo(mac);
        if (batteryInfo != null) {
            String vflag = batteryInfo.vFlag;
            if (!TextUtils.isEmpty(vflag)) {
                params.put("vflag", vflag);
            }
            params.put("vm", "" + batteryInfo.version);
        }
        params.put("method", "queryFirmUpgrade");
        // Any language other than English is sent as cn.
        params.put("lang", getContext().getResources().getConfiguration().locale.getLanguage().equals("en") ? "en" : "cn");
        params.put("ptype", ptype);
        params.put("typeCode", "YOUR_TYPE_CODE");
        // Zone offset in whole hours by integer division. A +5:30 zone (19,800,000 ms) becomes 5,
        // and -3:30 becomes -3.
        params.put("localZone", "" + TimeZone.getDefault().getOffset(Calendar.getInstance().getTimeInMillis()) / 60 / 60 / 1000);

        // Tagged with the dialog so dismiss can cancel it.
        OkGo.<String>post("https://api.monitor-cloud.example/v1/versionInterface?")
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.json("queryFirmUpgrade", response.body());
                        Gson gson = new Gson();
                        try {
                            FirmUpResponse.DataBean dataBean = gson.fromJson(response.body(), FirmUpResponse.class).data;
                            // No data or an empty URL means no upgrade, so the button is disabled
                            // and its row hidden. A URL enables the button and shows the row. An
                            // unparseable body is caught and leaves the button as it was.
                            if (dataBean == null || TextUtils.isEmpty(dataBean.url)) {
                                update.setEnabled(false);
                                update.setText(R.string.now_version);
                                updateLl.setVisibility(View.GONE);
                            } else {
                                update.setEnabled(true);
                                update.setText(R.string.new_version);
                                updateLl.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A failed request disables the button and shows the connection failure
                        // text.
                        super.onError(response);
                        update.setEnabled(false);
                        update.setText(R.string.connect_fail);
                    }
                });
    }

    /**
     * The window is sized to full width at the bottom after super.show. Views are bound again only
     * if dismiss unbound them; the first show uses the binding made in onCreate, which super.show
     * triggers.
     */
    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        if (unbinder == null) {
            unbinder = ButterKnife.bind(this);
        }
    }

    @Override
    public void dismiss() {
        // Cancels the requests tagged with this dialog before closing. Uploads are tagged with the
        // context instead, so they keep running. Views are unbound last, after the child dialogs
        // and the loading indicator are closed.
        OkGo.getInstance().cancelTag(this);
        super.dismiss();
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        dismissLoading();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        disposables.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_device_parameter, null));
        unbinder = ButterKnife.bind(this);
    }

    @OnClick({R.id.cancel, R.id.update, R.id.delete, R.id.reset})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.update:
                // Dismisses first, then opens the firmware upgrade screen.
                dismiss();
                ActivityUtils.startActivity(FirmUpActivity.class);
                break;
            case R.id.delete:
                MobclickAgent.onEvent(getContext(), "DeviceDelete");
                // A new confirm dialog is created on each tap. Confirming deletes the stored
                // record and notifies the owner, but this dialog stays open for the owner to
                // handle.
                deleteDialog = new ConfirmDialog(getContext());
                deleteDialog.show();
                deleteDialog.setTitle(getContext().getString(R.string.clear_all_device));
                deleteDialog.setContent(getContext().getString(R.string.delete_device_hint));
                deleteDialog.setConfirmText(getContext().getString(R.string.delete));
                deleteDialog.setIcon(R.drawable.delete);
                deleteDialog.setListener(new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        BatteryInfoStore.getInstance().delete(deviceMac);
                        if (HomeParameterDialog.this.listener != null) {
                            HomeParameterDialog.this.listener.onDeviceDeleted(deviceMac);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case R.id.reset:
                List<Float> voltages = getDefaultVoltages();
                showLoading(getContext().getString(R.string.sending) + "...");
                // Sends the 11 default thresholds one per 150 ms tick, starting at once. Tick i
                // sends index i and shows i×10 percent, so the last tick shows 100%. Saving,
                // display and upload wait until all 11 have been sent.
                disposables.add(Flowable.intervalRange(0, 11, 0, 150, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .doOnNext(i -> {
                            showLoading(getContext().getString(R.string.sending) + "..." + (i * 10) + "%");
                            BleUtils.sendVoltageThreshold(i.intValue(), voltages.get(i.intValue()));
                        })
                        .doOnComplete(() -> {
                            dismissLoading();
                            // The stored record is read again by deviceMac here, instead of
                            // reusing the info object from setDevice.
                            BatteryInfo batteryInfo = BatteryInfoStore.getInstance().getBatteryInfo(deviceMac);
                            batteryInfo.setList(voltages);
                            adapter.setNewData(voltages);
                            BatteryInfoStore.getInstance().save(batteryInfo.batteryMac, batteryInfo, false);
                            uploadWithLocation(batteryInfo);
                        }).subscribe());
                break;
        }
    }

    /**
     * Eleven thresholds from 12.9 V down to 11.9 V in 0.1 V steps, strictly descending as the step
     * rules expect. Arrays.asList gives a fixed-size list: set works, but add or remove throws.
     */
    public List<Float> getDefaultVoltages() {
        return Arrays.asList(12.9f, 12.8f, 12.7f, 12.6f, 12.5f, 12.4f, 12.3f, 12.2f, 12.1f, 12.0f, 11.9f);
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public boolean isNameSelected() {
        return nameSelected;
    }

    /**
     * Rebinds the dialog to the MAC of the last connected BLE device.
     */
    public void reloadCurrentDevice() {
        setDevice(BleUtils.getLastMac());
    }

    /**
     * The upload runs from the location callback; a null location there keeps the previous
     * coordinates.
     */
    public void uploadWithLocation(BatteryInfo info) {
        LocationProvider.getInstance().requestLocation(location -> uploadDevice(info, location));
    }

    /**
     * Builds the device record, encrypts its text with the RSA public key from string resources,
     * and posts it as JSON wrapped in a BaseBody. Any exception while building or encrypting is
     * printed and the upload is skipped.
     */
    private void uploadDevice(BatteryInfo info, Location location) {
        try {
            if (location != null) {
                latitude = location.getLatitude() + "";
                longitude = location.getLongitude() + "";
            }
            // The id is the MAC without colons, while the fallback name keeps the colons.
            SoCBody socBody = new SoCBody(info.batteryMac.replaceAll(":", ""),
                    TextUtils.isEmpty(info.batteryName) ? info.batteryMac : info.batteryName,
                    info.type,
                    info.customType,
                    info.getSocVoltages(),
                    TextUtils.isEmpty(info.vFlag) ? "" : info.vFlag,
                    info.version,
                    Build.BRAND + " " + Build.MODEL, Build.VERSION.RELEASE,
                    com.blankj.utilcode.util.AppUtils.getAppVersionName(),
                    longitude, latitude, countryCode, info.bleName);
            String content = RsaCrypto.encryptRsa(socBody.toString(),
                    MyApp.getInstance().getString(R.string.RSA_PUBLIC_KEY));
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    new BaseBody(content).toString());
            OkGo.<String>post("https://bm2.monitor-cloud.example/api/v2/userDevice/upload")
                    .upRequestBody(body)
                    .headers(AppUtils.buildHeaders())
                    .tag(getContext())
                    .execute(new UploadCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
