/*
 * Main screen of the BLE battery monitor, with four tabbed pages under a header bar. The left
 * header icon shows the connection state, and the right icon opens settings or a time search. At
 * start-up it asks for location and Bluetooth runtime permissions and starts the BLE service.
 * Tapping the left icon either offers to disconnect or runs a two-second LE scan for the last-used
 * MAC, then posts a connect request when that MAC is seen. EventBus messages handled on the main
 * thread drive the title, sync progress bar, touch lock, battery-type dialog and firmware prompt.
 * onPause and onDestroy tear down the scan, timers, dialogs and the service.
 */
package com.dc.battery.monitor2_ancel.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import com.dc.battery.monitor2_ancel.R;
import androidx.viewpager2.widget.ViewPager2;

import ble.BleBluetooth;

import butterknife.BindView;
import butterknife.OnClick;

import callback.PermissionCallback;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ServiceUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dc.battery.monitor2_ancel.adapter.MyPagerAdapt;
import com.dc.battery.monitor2_ancel.base.BaseActivity;
import com.dc.battery.monitor2_ancel.base.BaseFragment;
import com.dc.battery.monitor2_ancel.bean.BMMessage;
import com.dc.battery.monitor2_ancel.bean.BatteryInfo;
import com.dc.battery.monitor2_ancel.bean.DeviceBean;
import com.dc.battery.monitor2_ancel.bean.FirmUpResponse;
import com.dc.battery.monitor2_ancel.ble.BleConnection;
import com.dc.battery.monitor2_ancel.ble.BleService;
import com.dc.battery.monitor2_ancel.fragment.ChargeFragment;
import com.dc.battery.monitor2_ancel.fragment.CrankFragment;
import com.dc.battery.monitor2_ancel.fragment.RecordFragment;
import com.dc.battery.monitor2_ancel.fragment.VoltFragment;
import com.dc.battery.monitor2_ancel.ui.devicemanagerview.HomeParameterDialog;
import com.google.android.material.tabs.TabLayout;
import com.umeng.analytics.MobclickAgent;

import app.db.BatteryInfoStore;

import dialog.ActionSheet;
import dialog.ConfirmDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permission.PermissionHelper;

import app.util.AppUtils;
import app.util.BleUtils;
import app.util.PrefsHelper;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.left) ImageView mIvLeft;
    @BindView(R.id.right) ImageView mIVRight;
    @BindView(R.id.title) TextView mTvTitle;
    @BindView(R.id.progress_bar) ProgressBar mProgressBar;

    private ConfirmDialog upgradeDialog;
    private AlertDialog tipDialog;

    @BindView(R.id.tab_layout) TabLayout tabLayout;
    @BindView(R.id.vp_table_container) ViewPager2 viewPager2;

    /**
     * Parallel to tabIcons and to the fragment order in initViewPager. Index i in each array
     * describes tab i, and onTabSelected and onClick rely on position 3 being the record page.
     */
    private final int[] tabTitles = new int[]{R.string.voltage_tab, R.string.cranking, R.string.charging, R.string.running_record};

    /**
     * addTabs loops over tabTitles.length and reads tabIcons[i], so this array must be at least as
     * long as tabTitles.
     */
    private final int[] tabIcons = new int[]{
            R.drawable.tab_volt,
            R.drawable.tab_crank,
            R.drawable.tab_charge,
            R.drawable.tab_record
    };

    private List<BaseFragment> fragments;
    /**
     * When false, dispatchTouchEvent swallows every touch. Event 20012 sets it false; events 20014
     * and 20019 and any non-success 20001 set it true again.
     */
    private boolean touchEnabled = true;
    private Dialog optionDialog;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * scanTimer ends a scan after 2 seconds. delayTimer holds the 800 ms pause between finding the
     * device and posting the connect request. stopScan, a successful connect event and onDestroy
     * dispose both.
     */
    private Disposable scanTimer;
    private Disposable delayTimer;
    private HomeParameterDialog parameterDialog;

    /**
     * With fine location granted, only Android 12+ does anything, and only when BLUETOOTH_SCAN is
     * missing: it shows a rationale and then requests scan and connect. Without fine location, it
     * shows a rationale, requests coarse and fine location, and then chains the Bluetooth dialog
     * on 12+. Every successful grant posts event 20032.
     */
    private void requestLocationPermission() {
        if (PermissionHelper.isGranted(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (!PermissionHelper.isGranted(MainActivity.this, Manifest.permission.BLUETOOTH_SCAN)) {
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle(R.string.bluetooth_permission_title)
                            .setMessage(R.string.bluetooth_permission_msg)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, (dialog, which) -> {
                                PermissionHelper.with(MainActivity.this)
                                        .permissions(Manifest.permission.BLUETOOTH_SCAN,
                                                Manifest.permission.BLUETOOTH_CONNECT)
                                        .request(new PermissionCallback() {
                                            @Override
                                            public void onResult(
                                                    boolean granted,
                                                    @NonNull List<String> permissions,
                                                    @NonNull List<String> otherPermissions) {
                                                if (granted) {
                                                    // Event 20032 has no case in onMessageEvent here, so
                                                    // it only reaches other subscribers.
                                                    EventBus.getDefault().post(new BMMessage<>(20032));
                                                } else {
                                                    ToastUtils.showShort(R.string.bluetooth_denied);
                                                }
                                            }
                                        });
                            }).create().show();
                }
            }
        } else {
            new AlertDialog.Builder(MainActivity.this)
                    .setTitle(R.string.location_permission_title)
                    .setMessage(R.string.location_permission_msg)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        PermissionHelper.with(MainActivity.this)
                                .permissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                                .request(new PermissionCallback() {
                                    @Override
                                    public void onResult(
                                            boolean granted,
                                            @NonNull List<String> permissions,
                                            @NonNull List<String> otherPermissions) {
                                        if (granted) {
                                            EventBus.getDefault().post(new BMMessage<>(20032));
                                            // The background location request only follows a
                                            // granted foreground request, on Android 10+, and
                                            // passes no callback, so its outcome is not acted on.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                                PermissionHelper.with(MainActivity.this)
                                                        .permissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                                                        .request(null);
                                            }
                                        } else {
                                            ToastUtils.showShort(R.string.location_denied);
                                        }
                                        // This block sits outside the granted check, so the
                                        // Bluetooth rationale follows whether location was granted
                                        // or denied.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                            new AlertDialog.Builder(MainActivity.this)
                                                    .setTitle(R.string.bluetooth_permission_title)
                                                    .setMessage(R.string.bluetooth_permission_msg)
                                                    .setCancelable(false)
                                                    .setPositiveButton(R.string.ok, (dialog1, which1) -> {
                                                        PermissionHelper.with(MainActivity.this)
                                                                .permissions(Manifest.permission.BLUETOOTH_SCAN,
                                                                        Manifest.permission.BLUETOOTH_CONNECT)
                                                                .request(new PermissionCallback() {
                                                                    @Override
                                                                    public void onResult(
                                                                            boolean granted,
                                                                            @NonNull List<String> permissions,
                                                                            @NonNull List<String> otherPermissions) {
                                                                        if (granted) {
                                                                            EventBus.getDefault().post(new BMMessage<>(20032));
                                                                        } else {
                                                                            ToastUtils.showShort(R.string.bluetooth_denied);
                                                                        }
                                                                    }
                                                                });
                                                    }).create().show();
                                        }
                                    }
                                });
                    }).create().show();
        }
    }

    /**
     * Does nothing when the dialog was never built or is already hidden, so onDestroy and event
     * 20028 can call it at any time.
     */
    private void dismissTipDialog() {
        if (tipDialog != null && tipDialog.isShowing())
            tipDialog.dismiss();
    }

    private void disableTouch() {
        touchEnabled = false;
    }

    private void enableTouch() {
        touchEnabled = true;
    }

    /**
     * onClick calls this when fine location is still missing. It does not ask again; it offers to
     * open this app's settings page, and Cancel just closes the dialog.
     */
    private void showSettingsDialog() {
        new AlertDialog.Builder(MainActivity.this)
                .setTitle(R.string.location_permission_title)
                .setMessage(R.string.location_permission_msg)
                .setCancelable(false)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.settings, (dialog, which) -> {
                    // Opens this app's own details page in system settings; NEW_TASK is added to
                    // the intent before it is passed to ActivityUtils.startActivity.
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                            .setData(Uri.fromParts("package", getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ActivityUtils.startActivity(intent);
                }).create().show();
    }

    /**
     * Builds a new dialog on every call and keeps the latest one in parameterDialog, so
     * onMessageEvent can refresh it on disconnect and onDestroy can dismiss it. The current
     * connection flag is passed to setNameSelected.
     */
    private void showParameterDialog() {
        parameterDialog = new HomeParameterDialog(MainActivity.this);
        parameterDialog.show();
        parameterDialog.reloadCurrentDevice();
        parameterDialog.setDeleteVisible(false);
        parameterDialog.setNameSelected(BleService.connected);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * The list order fixes the page index of each fragment: volt 0, crank 1, charge 2, record 3.
     * onClick casts fragments.get(3) to RecordFragment, so reordering breaks that cast.
     */
    private void initViewPager() {
        fragments = new ArrayList<>();
        fragments.add(new VoltFragment());
        fragments.add(new CrankFragment());
        fragments.add(new ChargeFragment());
        fragments.add(new RecordFragment());

        viewPager2.setAdapter(new MyPagerAdapt(MainActivity.this, fragments));
        // A limit of 4 covers all four pages. Swiping is turned off, so pages change only through
        // tab selection.
        viewPager2.setOffscreenPageLimit(4);
        viewPager2.setUserInputEnabled(false);

        addTabs(tabLayout, getLayoutInflater(), tabTitles, tabIcons);

        // The listener is attached after addTabs, so it reacts only to later tab selections. Each
        // selection jumps to the page without animation, sets the right icon (settings for pages 0
        // to 2, time search for page 3) and logs a MobclickAgent event.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager2.setCurrentItem(tab.getPosition(), false);
                switch (tab.getPosition()) {
                    case 0:
                        mIVRight.setImageResource(R.drawable.ic_setting);
                        MobclickAgent.onEvent(MainActivity.this, "TabbarVoltageClick");
                        break;
                    case 1:
                        mIVRight.setImageResource(R.drawable.ic_setting);
                        MobclickAgent.onEvent(MainActivity.this, "TabbarCrankingClick");
                        break;
                    case 2:
                        mIVRight.setImageResource(R.drawable.ic_setting);
                        MobclickAgent.onEvent(MainActivity.this, "TabbarChargingClick");
                        break;
                    case 3:
                        mIVRight.setImageResource(R.drawable.ic_search_time);
                        MobclickAgent.onEvent(MainActivity.this, "TabbarTripClick");
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Start-up order: Bluetooth-off tip first, then permission dialogs, then the service
        // start. After that the left icon is synced to BleService.connected and the title is set
        // from the last MAC.
        if (!AppUtils.isBluetoothEnabled())
            showTipDialog();

        requestLocationPermission();
        AppUtils.startBleService(MainActivity.this);
        setLeftSelected(BleService.connected);
        updateTitle();
    }

    /**
     * Returns at once when there is no current device. Otherwise it turns reconnection off on the
     * BleBluetooth singleton and then disconnects the current device's link. The index from the
     * ActionSheet item is not read.
     */
    private void disconnectBle(int index) {
        if (BleService.currentDevice == null) return;
        LogUtils.i("------手动断开蓝牙---begin---");
        BleBluetooth.getInstance().setReconnectEnabled(false);
        if (BleService.currentDevice == null) {
            setLeftSelected(false);
        } else {
            BleService.currentDevice.bleBluetooth.disconnect();
        }
    }

    private void onTipConfirmed(DialogInterface dialog, int which) {
        AppUtils.enableBluetooth(this);
    }

    private void dismissOptionDialog(View v) {
        optionDialog.dismiss();
    }

    /**
     * The info comes from the lookup done when showOptionDialog built the dialog. Type 1 is stored
     * on it, saved under its batteryMac, and sent with its customType as a mode command.
     */
    private void onTypeOneChosen(BatteryInfo info, View v) {
        optionDialog.dismiss();
        info.type = 1;
        BatteryInfoStore.getInstance().save(info.batteryMac, info, false);
        BleUtils.sendModeCommand(1, info.customType);
    }

    private void onTypeTwoChosen(BatteryInfo info, View v) {
        optionDialog.dismiss();
        info.type = 2;
        BatteryInfoStore.getInstance().save(info.batteryMac, info, false);
        BleUtils.sendModeCommand(2, info.customType);
    }

    /**
     * Same as the other two handlers with type 3, but it then opens the parameter dialog after the
     * mode command is sent.
     */
    private void onTypeThreeChosen(BatteryInfo info, View v) {
        optionDialog.dismiss();
        info.type = 3;
        BatteryInfoStore.getInstance().save(info.batteryMac, info, false);
        BleUtils.sendModeCommand(3, info.customType);
        showParameterDialog();
    }

    /**
     * The dialog is built once and cached in tipDialog, so later calls reshow the same instance.
     * Its positive button goes through onTipConfirmed to AppUtils.enableBluetooth.
     */
    private void showTipDialog() {
        if (tipDialog == null) {
            tipDialog = new AlertDialog.Builder(MainActivity.this)
                    .setMessage(R.string.open_bluetooth_tip)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle(R.string.tip)
                    .setCancelable(true)
                    .setPositiveButton(R.string.open_bluetooth, this::onTipConfirmed)
                    .create();
        }
        tipDialog.show();
    }

    /**
     * Inflates one layout_tab_item view per title with no parent, fills in title i and icon i, and
     * appends the tab. Tabs are added in array order, so tab position equals array index.
     */
    private void addTabs(TabLayout tabLayout, LayoutInflater inflater,
                         int[] tabTitles, int[] tabIcons) {
        for (int i = 0; i < tabTitles.length; ++i) {
            TabLayout.Tab tab = tabLayout.newTab();
            View customView = inflater.inflate(R.layout.layout_tab_item, null);
            tab.setCustomView(customView);

            TextView tabText = customView.findViewById(R.id.tv_tab_title);
            tabText.setText(tabTitles[i]);

            ImageView tabIcon = customView.findViewById(R.id.iv_tab_icon);
            tabIcon.setImageResource(tabIcons[i]);

            tabLayout.addTab(tab);
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateTitle() {
        String lastMac = BleUtils.getLastMac();
        if (TextUtils.isEmpty(lastMac)) {
            mTvTitle.setText(getString(R.string.app_name));
            return;
        }
        BatteryInfo info = BatteryInfoStore.getInstance().getBatteryInfo(lastMac);
        if (info == null) {
            mTvTitle.setText(lastMac.replaceAll(":", ""));
        } else {
            String batteryName = info.batteryName;
            if (TextUtils.isEmpty(batteryName)) {
                batteryName = info.batteryMac.replaceAll(":", "");
            }
            mTvTitle.setText(batteryName);
        }
    }

    @SuppressLint("SetTextI18n")
    private void showOptionDialog() {
        String lastMac = BleUtils.getLastMac();
        BatteryInfo info = BatteryInfoStore.getInstance().getBatteryInfo(lastMac);
        optionDialog = new Dialog(MainActivity.this, R.style.CustomDialog);
        View dialogView = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_battery_type, null);
        dialogView.findViewById(R.id.cancel).setOnClickListener(this::dismissOptionDialog);
        RadioButton raBtnOne = dialogView.findViewById(R.id.qian);
        // The first choice's text is set in code, and the message joins two string resources with
        // no separator.
        raBtnOne.setText(getString(R.string.regular_battery));
        ((TextView)dialogView.findViewById(R.id.message)).setText(getString(R.string.user_type_tip) + getString(R.string.user_type_tip2));
        dialogView.findViewById(R.id.qian).setOnClickListener(view -> onTypeOneChosen(info, view));
        dialogView.findViewById(R.id.agm).setOnClickListener(view -> onTypeTwoChosen(info, view));
        dialogView.findViewById(R.id.custom).setOnClickListener(view -> onTypeThreeChosen(info, view));
        optionDialog.setContentView(dialogView);
        optionDialog.setCanceledOnTouchOutside(false);
        optionDialog.setCancelable(true);
        Window dialogWindow = optionDialog.getWindow();
        // Width is 0.85 times ScreenUtils.getScreenWidth(), truncated; e.g. 1080 gives 918.
        dialogWindow.setLayout((int) (ScreenUtils.getScreenWidth() * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.CENTER);
        optionDialog.show();
    }

    /**
     * On Android 12+ it returns silently without BLUETOOTH_SCAN, so no loading text appears.
     * Otherwise it starts a legacy LE scan for the last MAC, with a 2-second timer as the only end
     * when the device is never seen.
     */
    private void startScan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        showLoading(getString(R.string.scanning));
        // The MAC is read once and captured by the callback. When it is null, equalsIgnoreCase
        // returns false for every device, so only the timer ends the scan.
        String mac = BleUtils.getLastMac();
        leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @SuppressLint("MissingPermission")
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                // The match ignores case, so "aa:bb:cc:dd:ee:ff" stored matches a device reporting
                // "AA:BB:CC:DD:EE:FF".
                if (device.getAddress().equalsIgnoreCase(mac)) {
                    // On a match it stops the scan with this same callback, cancels the 2-second
                    // timer, turns reconnection off and closes the current link. After the 800 ms
                    // delay it shows the connecting text and posts event 20044 with a DeviceBean
                    // of address, RSSI and name.
                    bluetoothAdapter.stopLeScan(this);
                    if (scanTimer != null && !scanTimer.isDisposed()) {
                        scanTimer.dispose();
                    }
                    BleBluetooth.getInstance().setReconnectEnabled(false);
                    if (BleService.currentDevice != null)
                        BleService.currentDevice.bleBluetooth.close();
                    // Give the previous link a moment to close before connecting
                    delayTimer = io.reactivex.Observable.timer(800, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) {
                                    showLoading(getString(R.string.connecting));
                                    DeviceBean bean = new DeviceBean();
                                    bean.mac = device.getAddress();
                                    bean.rssi = rssi;
                                    bean.bleName = device.getName();
                                    EventBus.getDefault().post(new BMMessage<>(20044, bean));
                                }
                            });
                }
            }
        };
        bluetoothAdapter.startLeScan(leScanCallback);
        // Any earlier timer is disposed, so only the newest 2-second window can stop the scan.
        if (scanTimer != null && !scanTimer.isDisposed()) {
            scanTimer.dispose();
        }
        scanTimer = io.reactivex.Observable.timer(2, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void accept(Long aLong) {
                        bluetoothAdapter.stopLeScan(leScanCallback);
                        // Reconnection is turned back on only on this timeout path. After a match
                        // it stays off, because the timer was disposed.
                        BleBluetooth.getInstance().setReconnectEnabled(true);
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * Both timers are disposed even when no scan ever ran, which also cancels a pending 800 ms
     * connect post. It returns early only if no callback was ever made; leScanCallback is never
     * cleared, so later calls still stop the last callback. Errors from stopLeScan are logged, not
     * thrown.
     */
    private void stopScan() {
        if (delayTimer != null && !delayTimer.isDisposed()) {
            delayTimer.dispose();
        }
        if (scanTimer != null && !scanTimer.isDisposed()) {
            scanTimer.dispose();
        }
        if (leScanCallback == null) {
            return;
        }
        dismissProgressDialog();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        try {
            bluetoothAdapter.stopLeScan(leScanCallback);
        } catch (Exception e) {
            LogUtils.i(e.getMessage());
        }
    }

    /**
     * The selected state of the left icon mirrors the connection: true after CONNECT_SUCCESS,
     * false on any other 20001 state.
     */
    public void setLeftSelected(boolean selected) {
        mIvLeft.setSelected(selected);
    }

    /**
     * While locked, returning true consumes the event before any view sees it. A toast is
     * requested for each MotionEvent, not once per gesture.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!touchEnabled) {
            ToastUtils.showShort(R.string.history_syncing);
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Registers with EventBus after the pages are built; onDestroy unregisters.
     */
    @Override
    protected void initViews() {
        initViewPager();
        EventBus.getDefault().register(this);
    }

    /**
     * Back sends the whole task to the background instead of finishing, so the back key never
     * reaches onDestroy's teardown.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    @Override
    @OnClick({R.id.left, R.id.right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left:
                MobclickAgent.onEvent(MainActivity.this, "BlueClick");
                if (!AppUtils.isBluetoothEnabled()) {
                    showTipDialog();
                    return;
                }
                if (BleService.connected) {
                    new ActionSheet(MainActivity.this)
                            .builder()
                            .addItem(getString(R.string.close_connect),
                                    ActionSheet.Style.Red,
                                    this::disconnectBle)
                            .setCancelable(true)
                            .setTitle(getString(R.string.operation_tip))
                            .show();
                } else {
                    if (!PermissionHelper.isGranted(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        showSettingsDialog();
                        return;
                    }
                    startScan();
                }
                break;
            case R.id.right:
                int position = viewPager2.getCurrentItem();
                if (position == 0 || position == 1 || position == 2) {
                    ActivityUtils.startActivity(SettingActivity.class);
                } else if (position == 3) {
                    MobclickAgent.onEvent(MainActivity.this, "TripSearchTime");
                    RecordFragment fragment = (RecordFragment) fragments.get(3);
                    fragment.searchByTime();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown order: timers, the three dialogs, the scan, the tip dialog, then EventBus
        // unregister. The service is stopped last unless a restart is flagged, in which case the
        // flag is cleared and the service is left running.
        super.onDestroy();
        LogUtils.i("MainActivity onDestroy()");

        if (scanTimer != null && !scanTimer.isDisposed())
            scanTimer.dispose();

        if (delayTimer != null && !delayTimer.isDisposed())
            delayTimer.dispose();

        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
        }
        if (optionDialog != null && optionDialog.isShowing()) {
            optionDialog.dismiss();
        }
        if (parameterDialog != null && parameterDialog.isShowing()) {
            parameterDialog.dismiss();
        }
        stopScan();
        dismissTipDialog();
        EventBus.getDefault().unregister(this);

        // The service is only stopped when no restart is pending
        if (BleBluetooth.getInstance().isRestarting()) {
            BleBluetooth.getInstance().setRestarting(false);
        } else {
            ServiceUtils.stopService(BleService.class);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BMMessage msg) {
        switch (msg.type) {
            case 20001:
                dismissProgressDialog();
                Integer state = (Integer) msg.data;
                // For event 20001, msg.data must be a non-null Integer; CONNECT_SUCCESS counts as
                // connected and any other value as disconnected.
                if (state == BleConnection.CONNECT_SUCCESS) {
                    // After a successful connect, the scan and both timers are dropped, the left
                    // icon is selected and the title is refreshed for the newly stored last MAC.
                    stopScan();
                    setLeftSelected(true);
                    updateTitle();
                    if (scanTimer != null && !scanTimer.isDisposed()) {
                        scanTimer.dispose();
                    }
                    if (delayTimer != null && !delayTimer.isDisposed()) {
                        delayTimer.dispose();
                    }
                } else {
                    // Any other state resets the screen: it closes the type and upgrade dialogs,
                    // unlocks touch and clears the progress bar, so a sync cut short by a
                    // disconnect does not leave the screen locked. An open parameter dialog is
                    // refreshed instead of closed.
                    if (optionDialog != null && optionDialog.isShowing()) {
                        optionDialog.dismiss();
                    }
                    setLeftSelected(false);
                    if (upgradeDialog != null && upgradeDialog.isShowing()) {
                        upgradeDialog.dismiss();
                    }
                    enableTouch();
                    if (mProgressBar != null) {
                        mProgressBar.setProgress(0);
                        mProgressBar.setVisibility(View.INVISIBLE);
                    }
                    if (parameterDialog != null && parameterDialog.isShowing()) {
                        parameterDialog.reloadCurrentDevice();
                        parameterDialog.setNameSelected(BleService.connected);
                    }
                }
                break;
            case 20010:
            case 20022:
                updateTitle();
                break;
            case 20033:
                showOptionDialog();
                break;
            case 20027:
                showTipDialog();
                break;
            case 20028:
                dismissTipDialog();
                break;
            case 20012:
                LogUtils.i("SYNCHRONIZE_START");
                // Shows the bar and a loading message, then locks touch until event 20014 or 20019
                // arrives or the link drops.
                mProgressBar.setVisibility(View.VISIBLE);
                showLoading(getString(R.string.history_syncing));
                disableTouch();
                break;
            case 20019:
            case 20014:
                LogUtils.i("SYNCHRONIZE_END");
                // The bar is reset only when visible, but the loading dialog is dismissed and
                // touch unlocked in every case.
                if (mProgressBar.getVisibility() == View.VISIBLE) {
                    mProgressBar.setProgress(0);
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
                dismissProgressDialog();
                enableTouch();
                break;
            case 20013:
                // The same integer sets the bar and the percent text, so 40 sets progress to 40
                // and shows the sync text followed by " 40%".
                Integer progress = (Integer) msg.data;
                mProgressBar.setProgress(progress);
                showLoading(getString(R.string.history_syncing) + " " + progress + "%");
                break;
            case 20018:
                // Without a stored value the default is 0, long ago, so the prompt shows.
                long now = System.currentTimeMillis();
                long lastCancelTime = PrefsHelper.getInstance().getLong("upgrade_dialog", 0L);
                // No prompt within this window after a cancel
                if (now - lastCancelTime < 241920000L) {
                    // 241920000 ms is 67.2 hours. A cancel stored at time T hides a message
                    // arriving at T plus 60 hours but not one at T plus 70 hours.
                    return;
                }
                FirmUpResponse.DataBean data = (FirmUpResponse.DataBean) msg.data;
                // The dialog instance is reused, and its callback is replaced each time. onCancel
                // stores now, the time this message arrived, not the moment of the tap.
                if (upgradeDialog == null)
                    upgradeDialog = new ConfirmDialog(this);
                upgradeDialog.show();
                upgradeDialog.setCancelable(false);
                upgradeDialog.setTitleText(getString(R.string.firmware_update_title));
                upgradeDialog.setMessageText(getString(R.string.upgrade_version) + data.vm);
                upgradeDialog.setHintText(getString(R.string.upgrade_hint));
                upgradeDialog.setCallback(new ConfirmDialog.Callback() {
                    @Override
                    public void onCancel() {
                        PrefsHelper.getInstance().put("upgrade_dialog", now);
                    }

                    @Override
                    public void onConfirm() {
                        // Confirming needs a live connection; otherwise it only shows a toast. vm
                        // is parsed to a float for the extra, so a non-numeric vm throws
                        // NumberFormatException here.
                        if (!BleService.connected) {
                            ToastUtils.showShort(R.string.please_connect_blue_device);
                            return;
                        }
                        Intent intent = new Intent(MainActivity.this, FirmUpActivity.class);
                        intent.putExtra("vm", Float.parseFloat(data.vm));
                        intent.putExtra("url", data.url);
                        intent.putExtra("fileType", data.fileType);
                        ActivityUtils.startActivity(intent);
                    }
                });
                break;
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen stops any running scan and disposes both timers, including a pending
        // 800 ms connect post.
        super.onPause();
        stopScan();
    }
}
