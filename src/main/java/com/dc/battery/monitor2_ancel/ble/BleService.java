/*
 * Runs as a background service that scans for battery-monitor Bluetooth LE peripherals, keeps one
 * of them connected, turns its notification packets into voltage, cranking, charging and history
 * records, and posts stored results to HTTP endpoints. Scanning runs in 10-second windows driven
 * by a main-looper handler. A match in onLeScan becomes the static currentDevice, and
 * onConnectionState resets the per-connection flags, buffers and timers on both connect and
 * disconnect. After connecting, a chain of timed writes and replies walks through a genuine check,
 * the version, battery parameters and type, the firmware header and history. Each packet is
 * decrypted into lowercase hex and dispatched by its prefix, while three recording flags divert
 * multi-packet replies into buffers until their end markers appear. Uploads send one queued record
 * at a time, and EventBus messages carry state to and from the screens.
 */
package com.dc.battery.monitor2_ancel.ble;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.util.AppUtils;
import app.util.BackgroundExecutor;
import app.util.BleUtils;
import app.util.LocationProvider;
import app.util.PrefsHelper;
import app.util.RsaCrypto;
import util.ScanNameParser;
import util.ScanRecorder;
import app.util.TimeFormats;
import util.AesCipher;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.CloneUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ProcessUtils;
import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.activity.MainActivity;
import com.dc.battery.monitor2_ancel.app.MyApp;
import com.dc.battery.monitor2_ancel.bean.BMMessage;
import com.dc.battery.monitor2_ancel.bean.BUPoint;
import com.dc.battery.monitor2_ancel.bean.BatteryInfo;
import com.dc.battery.monitor2_ancel.bean.ChargeTestResultBean;
import com.dc.battery.monitor2_ancel.bean.CheckMacResponse;
import com.dc.battery.monitor2_ancel.bean.CrankTestResultBean;
import com.dc.battery.monitor2_ancel.bean.DeviceBean;
import com.dc.battery.monitor2_ancel.bean.DevicesBean;
import com.dc.battery.monitor2_ancel.bean.FirmUpResponse;
import com.dc.battery.monitor2_ancel.bean.FtpBean;
import com.dc.battery.monitor2_ancel.bean.HistoricalVoltage;
import com.dc.battery.monitor2_ancel.bean.ImgHdr;
import com.dc.battery.monitor2_ancel.bean.RecordBean;
import com.dc.battery.monitor2_ancel.bean.StringConverter;
import com.dc.battery.monitor2_ancel.bean.UploadHistory;
import com.dc.battery.monitor2_ancel.bean.VoltTestResultBean;
import com.dc.battery.monitor2_ancel.bean.body.BaseBody;
import com.dc.battery.monitor2_ancel.bean.body.ChargeBody;
import com.dc.battery.monitor2_ancel.bean.body.ChartBody;
import com.dc.battery.monitor2_ancel.bean.body.CrankBody;
import com.dc.battery.monitor2_ancel.bean.body.HistoryBody;
import com.dc.battery.monitor2_ancel.bean.body.SoCBody;
import com.dc.battery.monitor2_ancel.bean.body.TestBody;
import com.dc.battery.monitor2_ancel.bean.body.TripBody;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;

import rx.RxJavaCallAdapter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import scan.ScanController;
import command.BleCommand;
import bytes.ByteUtils;
import ftp.FtpUploader;

import app.db.BatteryInfoStore;
import app.db.ChargeTestDao;
import app.db.CrankTestDao;
import app.db.DatabaseHelper;
import app.db.HistoricalVoltageDao;
import app.db.RecordDao;
import app.db.UploadHistoryDao;
import app.db.VoltTestDao;

/**
 * use: 后台蓝牙连接管理类,也是所有网络请求的统一管理类
 */

public class BleService extends Service implements BleConnection.BleBluetoothListener {

    /**
     * Set to true when the first history packet arrives, or when no history needs fetching. It is
     * cleared on both connect and disconnect, and isHistoryReady also requires historyBuffer to be
     * empty.
     */
    private static boolean historyReady;


    /**
     * 当前连接的设备
     */
    public static volatile DeviceBean currentDevice;

    /**
     * Written only by onConnectionState. Together with connecting, it stops onLeScan from starting
     * a second connection.
     */
    public static boolean connected;
    /**
     * Set as soon as a connection is requested. It is cleared by connect success, by disconnect,
     * or when the Bluetooth adapter turns off.
     */
    private boolean connecting;
    /**
     * Kept in a field so that stopScan can pass stopLeScan the same callback instance that
     * startScan registered.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallBack;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * 扫描蓝牙定时器
     */
    private final Handler mScanHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            // Message 109 is the end of a scan window that startScan queued 10 s earlier. Any
            // other message is ignored.
            if(msg.what != 109){
                return;
            }
            stopScan();
            // stopScan has just removed every queued message, so the hasMessages(109) guard in
            // startScan lets this restart through.
            mScanHandler.postDelayed(() -> startScan(), 200);

        }
    };
    /**
     * Holds the per-connection timers (genuine, history-reply and battery-type). It is cleared on
     * disconnect and on destroy, so a timer from an old connection cannot fire against a new one.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    //以下是各种网络请求

    /**
     * 上传电池测试数据地址
     */
    private static final String URL_UPLOAD_BATTERY_TEST = "https://bm2.vendor.example/api/v2/batteryTest/upload";

    /**
     * 上传启动测试数据地址
     */
    private static final String URL_UPLOAD_CRANKING_TEST = "https://bm2.vendor.example/api/v2/crankingTest/upload";
    /**
     * 上传充电测试数据地址
     */
    private static final String URL_UPLOAD_CHARGING_TEST = "https://bm2.vendor.example/api/v2/chargingTest/upload";
    /**
     * 上传历史地址
     */
    private static final String URL_UPLOAD_HISTORY = "https://bm2.vendor.example/api/v2/history/upload";

    /**
     * 上传行程数据地址
     */
    private static final String URL_UPLOAD_TRIP = "https://bm2.vendor.example/api/v2/trip/upload";


    /**
     * 上传SOC信息
     */
    private static final String URL_UPLOAD_SOC = "https://bm2.vendor.example/api/v2/userDevice/upload";

    /**
     * 配置接口
     */
    private static final String URL_CONFIG_INTERFACE = "https://api.vendor.example/v1/deviceInterface?";

    /**
     * 版本及升级信息接口
     */
    private static final String URL_SW_INTERFACE = "https://api.vendor.example/v1/versionInterface?";

    /**
     * These are overwritten only when a location fix is non-null, so a null fix reuses whatever
     * values the last fix left here.
     */
    String latitude = "";
    String longitude = "";
    String address = "";


    /**
     * Accumulates the hex text of the e901 parameter-table reply across packets. crankBuffer does
     * the same for the f4ff cranking reply.
     */
    private final StringBuilder paramBuffer = new StringBuilder();
    private final StringBuilder crankBuffer = new StringBuilder();
    /**
     * This field is static because the static isHistoryReady reads it. It is emptied after each
     * complete history reply is parsed, and on connect and disconnect.
     */
    private static final StringBuilder historyBuffer = new StringBuilder();
    /**
     * 正在收集的多包回复:参数表(e901)、启动测试(f4ff)、历史电压(fffffe)
     */
    private boolean chargeRecording, crankRecording, historyRecording;
    /**
     * 累计的实时电压点,首次填充时之前的秒数用 -1 补齐
     */
    private final ArrayList<BUPoint> voltagePoints = new ArrayList<>(300);
    /**
     * 请求的历史电压个数
     */
    private int  historyCount;
    /**
     * Holds the last percentage posted as event 20013, so an update is posted only when the
     * integer value changes.
     */
    private int historyProgress;

    /**
     * Holds the time of the last accepted f5 reading. Readings that arrive less than 500 ms later
     * are dropped.
     */
    private long lastVoltTime;
    /**
     * Both flags are reset to false on every connect and disconnect.
     */
    public static boolean lowPowerLevel1Notified;
    public static boolean lowPowerLevel2Notified;

    /**
     * Holds the newest real-time reading. While it is null, the next reading is treated as the
     * first of the connection. On disconnect it is saved, uploaded and reset to null.
     */
    public static VoltTestResultBean latestVoltTest;

    /**
     * 5s定时器,如果没有收到电池类型，则直接获取历史数据个数
     */
    private Disposable batteryTypeTimeout;

    /**
     * 2s定时器,如果没有收到历史电压的回复，则断开连接
     */
    private Disposable historyTimeout;

    /**
     * 发送获取指定个数历史电压的蓝牙指令
     */
    private void sendHistoryCommand(byte[] countBytes) {
        // The packet is seven bytes: 0xe3, three zero bytes, then three count bytes.
        byte[] bytes = new byte[7];
        bytes[0] = (byte) 0xe3;
        for (int i = 1; i < 4; i++) {
            bytes[i] = 0x00;
        }
        // Only elements 1–3 of countBytes go into the packet. Element 0 is never sent, so the count
        // must fit in those three elements.
        bytes[4] = countBytes[1];
        bytes[5] = countBytes[2];
        bytes[6] = countBytes[3];

        BleUtils.sendCommand(bytes);
        // The 2 s timer is disposed when the first history packet (prefix fffffe) arrives.
        // Otherwise onHistoryReplyTimeout disconnects the device.
        historyTimeout = Observable.timer(2000L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(BleService::onHistoryReplyTimeout);
        disposables.add(historyTimeout);
    }

    /**
     * Asks the config interface for log-upload settings for this MAC. onRecentLogsFtpResponse then
     * uploads whichever of the last five days of log files exist.
     */
    private void sendRecentLogs(String mac) {
        if (!NetworkUtils.isConnected()) {
            LogUtils.i("sendLog:网络失败");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("method", "checkLogDev");
        params.put("mac", mac);
        params.put("osType", "1");
        params.put("typeCode", "YOUR_TYPE_CODE");
        // The zone offset in milliseconds is reduced to whole hours by integer division. For
        // example, +5:30 is 19800000 ms, which becomes 5, and −3:30 becomes −3 because division
        // truncates toward zero.
        params.put("localZone", "" + (TimeZone.getDefault().getOffset(Calendar.getInstance().getTimeInMillis()) / 60 / 60 / 1000));

        postParams(URL_CONFIG_INTERFACE, params, s -> onRecentLogsFtpResponse(mac, s));
    }

    /**
     * 开启定时器扫描蓝牙设备
     */
    private void startScan() {

        // On Android 12 and later, scanning needs the BLUETOOTH_SCAN runtime permission. Without
        // it the method returns and no retry is queued.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        // A null adapter means onCreate got no BluetoothManager. Either case returns here, and the
        // STATE_ON broadcast calls startScan again later.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            LogUtils.i("startScanBle() 蓝牙未开启");
            return;
        }
        // A pending message 109 means a scan window is already open, so a second startLeScan is
        // skipped.
        if (mScanHandler.hasMessages(109)) {
            LogUtils.i("正在扫描---return");
            return;
        }
        LogUtils.i("----startScanBle()---开始扫描蓝牙-------");

        mLeScanCallBack = BleService.this::onLeScan;
        mBluetoothAdapter.startLeScan(mLeScanCallBack);

        // After 10 s the handler stops this scan and restarts it 200 ms later, which cycles
        // scanning indefinitely until something removes the handler's messages.
        mScanHandler.sendEmptyMessageDelayed(109, 10000L);
    }

    /**
     * CH852设备收到版本号后设置mtu
     */
    private static void requestMtu() {

        // Static so that it can run as a Thread body through a method reference. It reads
        // currentDevice when the thread runs, not when the thread is created.
        currentDevice.bleBluetooth.setMtu(247);
    }

    /**
     * The timer value is not used. The wait happens in the caller's timer.
     */
    private void queryFirmwareDelayed(BluetoothGatt gatt, Long time) {

        // The MAC used is the address of the GATT's remote device.
        queryFirmware(gatt.getDevice().getAddress());
    }

    @SuppressLint("MissingPermission")
    private void stopScan() {

        LogUtils.i("----stopScanBle()---停止扫描蓝牙-------");
        // This also removes a delayed startScan runnable, not just message 109. As a result, the
        // restart timer is cancelled while a device stays connected.
        mScanHandler.removeCallbacksAndMessages(null);
        // The catch also absorbs the NullPointerException thrown when no adapter was obtained in
        // onCreate.
        try {
            mBluetoothAdapter.stopLeScan(mLeScanCallBack);
        } catch (Exception exp) {
            LogUtils.i(exp.getMessage());
        }

    }

    /**
     * Starts the handshake 1 s after a successful connection.
     */
    private void scheduleGenuineCheck(String btMAC) {
        disposables.add(Observable.timer(1, TimeUnit.SECONDS)
                .subscribe(time -> checkGenuineList(btMAC, time)));
    }

    private void checkGenuineList(String btMAC, Long time) {
        // The e5 02 query is always written, together with its 2 s disconnect timer, before the
        // server check is considered.
        sendGenuineCommand(new byte[]{(byte) 0xe5, 0x02});

        // The whitelist is a JSON array of MACs stored in preferences. Only MACs absent from it
        // are sent to checkMac.
        String json = PrefsHelper.getInstance().getString("genuine_list", "[]");
        if (!TextUtils.isEmpty(json)) {
            List<String> list = new Gson().fromJson(json, new TypeToken<List<String>>() {
            }.getType());
            //发现在正版列表里，则不发送检查请求
            if (list.contains(btMAC)) {
                return;
            }
        }

        checkMac(btMAC);
    }


    /**
     * 查询固件升级信息
     */
    private void queryFirmware(String btMAC) {

        // Nothing is sent while offline or when no device is current.
        if (!NetworkUtils.isConnected() || currentDevice == null) {
            return;
        }
        // The ptype value stays "bm2" for an empty name. "Li Battery Monitor" gives "bm2li", and
        // any other name gives "bm2ch852" when the connection's ch852 flag is set. For example,
        // "ZX-1689" on a ch852 connection yields "bm2ch852".
        String ptype = "bm2";
        if (TextUtils.isEmpty(currentDevice.bleName)) {

        } else if (currentDevice.bleName.equals("Li Battery Monitor")) {
            ptype = "bm2li";
        } else {
            if (currentDevice.bleBluetooth.ch852) {
                ptype = "bm2ch852";
            }
        }

        Map<String, String> params = new HashMap<>();
        params.put("mac", btMAC);
        // Looks up the record by the last saved MAC, not by btMAC. vflag is the A/B image letter
        // stored by onUpgradeData and is added only when non-empty.
        BatteryInfo batteryInfo = BatteryInfoStore.getInstance().getBatteryInfo(BleUtils.getLastMac());
        if (batteryInfo != null) {
            String vflag = batteryInfo.vFlag;
            if (!TextUtils.isEmpty(vflag)) {
                params.put("vflag", vflag);
            }
            params.put("vm", batteryInfo.version + "");
        }

        params.put("method", "queryFirmUpgrade");

        Locale locale = this.getResources().getConfiguration().locale;
        // Any language other than English is reported as "cn".
        params.put("lang", locale.getLanguage().equals("en") ? "en" : "cn");
        params.put("ptype", ptype);
        params.put("typeCode", "YOUR_TYPE_CODE");
        params.put("localZone", "" + (TimeZone.getDefault().getOffset(Calendar.getInstance().getTimeInMillis()) / 60 / 60 / 1000));


        // Tagged with this service, so the cancelTag call on disconnect also cancels this request.
        postParamsTagged(URL_SW_INTERFACE, params, BleService::onFirmwareResponse);
    }


    /**
     * Runs on an IO thread because of postParamsTagged. Event 20018 is posted only when the reply
     * carries a non-empty url. Parse failures are printed and ignored.
     */
    private static void onFirmwareResponse(String s) {
        LogUtils.json("queryFirmUpgrade", s);

        try {
            FirmUpResponse firmUpResponse = new Gson().fromJson(s, FirmUpResponse.class);
            if (null != firmUpResponse.data) {
                if (!TextUtils.isEmpty(firmUpResponse.data.url)) {
                    EventBus.getDefault().post(new BMMessage<>(20018, firmUpResponse.data));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkMac(String mac) {
        Map<String, String> params = new HashMap<>();
        params.put("mac", mac);
        params.put("method", "checkMac");
        params.put("typeCode", "YOUR_TYPE_CODE");
        params.put("localZone", "" + (TimeZone.getDefault().getOffset(Calendar.getInstance().getTimeInMillis()) / 60 / 60 / 1000));
        postParamsTagged(URL_CONFIG_INTERFACE, params, result -> onMacCheckResponse(mac, result));
    }

    private void onMacCheckResponse(String mac, String result) {

        LogUtils.json("checkPiracy", result);

        CheckMacResponse checkMacResponse = new Gson().fromJson(result, CheckMacResponse.class);
        // A code of 0 adds the MAC to the preference whitelist so later connections skip the
        // server. Any other code writes e5 01 to the device and raises a MAC notice.
        if (checkMacResponse.code == 0) {
            LogUtils.i("onSuccess():正版 保存到白名单中");
            String json = PrefsHelper.getInstance().getString("genuine_list", "[]");
            List<String> list = new Gson().fromJson(json, new TypeToken<List<String>>() {
            }.getType());
            // The whole list is read, extended by one MAC and written back as JSON.
            list.add(mac);
            PrefsHelper.getInstance().put("genuine_list", new Gson().toJson(list));
        } else {
            LogUtils.i("onSuccess():盗版 ");
            BleUtils.sendCommand(new byte[]{(byte) 0xe5, 0x01});
            BleUtils.notifyMacEvent(mac, this);
        }
    }

    /**
     * Only one device can be current. If one exists, its connection is closed and the method
     * returns without connecting the new device, leaving connecting true until a later state
     * change clears it.
     */
    private void connectDevice(DeviceBean deviceBean) {
        connecting = true;
        ScanController.getInstance().setScanEnabled(true);
        if (currentDevice != null) {
            LogUtils.i("清除上次蓝牙连接信息 return:" + currentDevice.mac);
            currentDevice.bleBluetooth.close();
            return;
        }

        LogUtils.i("连接蓝牙:" + deviceBean.mac);

        // The BleConnection is built from the MAC alone. This service receives both its
        // connection-state callbacks and its data callbacks.
        BleConnection bleBluetooth = new BleConnection(deviceBean.mac);
        bleBluetooth.setListener(this);
        bleBluetooth.setDataListener(this);
        currentDevice = deviceBean;
        currentDevice.bleBluetooth = bleBluetooth;
    }

    /**
     * Same flow as connectDevice, but the fields of a DevicesBean from event 20010 are copied into
     * a new DeviceBean.
     */
    private void connectDeviceBean(DevicesBean deviceBean) {
        connecting = true;
        ScanController.getInstance().setScanEnabled(true);
        if (currentDevice != null) {
            LogUtils.i("清除上次蓝牙连接信息 return:" + currentDevice.mac);
            currentDevice.bleBluetooth.close();
            return;
        }

        LogUtils.i("连接蓝牙:" + deviceBean.deviceMac);
        BleConnection bleBluetooth = new BleConnection(deviceBean.deviceMac);
        bleBluetooth.setListener(this);
        bleBluetooth.setDataListener(this);

        currentDevice = new DeviceBean();
        currentDevice.mac = deviceBean.deviceMac;
        currentDevice.bleBluetooth = bleBluetooth;
        currentDevice.rssi = deviceBean.rssi;
        currentDevice.bleName = deviceBean.bleName;
    }

    /**
     * Reads fixed hex character positions and needs at least 16 characters. Characters 2–4 hold
     * the voltage in hundredths, 5 the status, 6–7 the charge level, and 8–11 and 12–15 two 16-bit
     * times. For example, "f54e21 32…" gives 0x4e2 = 1250, so 12.50 V, status 1 and level 0x32 =
     * 50.
     */
    private VoltTestResultBean parseVoltage(String msg) {
        int voltageHundredths = Integer.valueOf(msg.substring(2, 5), 16);
        VoltTestResultBean voltTestResultBean = new VoltTestResultBean();
        voltTestResultBean.mac = currentDevice.mac;

        voltTestResultBean.voltage = voltageHundredths / 100f;
        voltTestResultBean.status = Integer.valueOf(msg.substring(5, 6), 16);
        voltTestResultBean.batteryPower = Integer.valueOf(msg.substring(6, 8), 16);//电量
        voltTestResultBean.timeB = Integer.valueOf(msg.substring(8, 12), 16);
        voltTestResultBean.timeC = Integer.valueOf(msg.substring(12, 16), 16);
        voltTestResultBean.testTime = System.currentTimeMillis();

        // buildVoltagePoints returns the shared voltagePoints list itself. The upload therefore
        // gets a deep clone, because uploadVoltTest divides the point times in place.
        voltTestResultBean.buPointList = buildVoltagePoints(voltTestResultBean.voltage);
        // Only the first reading of a connection is stored and uploaded here. The last one is
        // stored again at disconnect.
        if (null == latestVoltTest) {

            //只在第一次保存到数据库并上传
            VoltTestDao.getInstance().save(voltTestResultBean.mac, voltTestResultBean);
            uploadVoltTest(CloneUtils.deepClone(voltTestResultBean, VoltTestResultBean.class));
        }

        latestVoltTest = voltTestResultBean;

        return voltTestResultBean;
    }

    /**
     * 按16字节分块解密并转为十六进制字符串
     */
    private String decryptToHex(byte[] bytes) {
        // Input of 32 bytes or more is decrypted one 16-byte block at a time. Bytes past the last
        // whole block are not decoded, so 40 bytes give two blocks. Smaller input is passed whole.
        // The hex is lowercase, matching the prefixes that onDataReceived tests.
        int blockCount = bytes.length / 16;
        if (blockCount > 1) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < blockCount; i++) {
                byte[] block = new byte[16];
                System.arraycopy(bytes, i * 16, block, 0, 16);
                sb.append(ConvertUtils.bytes2HexString(AesCipher.decrypt(block), false));
            }
            return sb.toString();
        }
        return ConvertUtils.bytes2HexString(AesCipher.decrypt(bytes), false);
    }

    /**
     * Moved to the background executor because it first waits for a location fix.
     */
    private void uploadMacInfoAsync(String mac, String name, String deviceVersion) {
        BackgroundExecutor.getInstance().execute(() -> uploadMacInfoAtLocation(mac, name, deviceVersion));
    }

    /**
     * 根据最近一条历史电压计算需要获取的个数,并发送获取指令
     */
    private void requestHistoryVoltages(int count) {
        // Works out how many points to fetch from the newest stored point and a start time aligned
        // to the device's two-minute grid. It then either sends the fetch command or marks history
        // as ready.
        HistoricalVoltage latestVoltage = HistoricalVoltageDao.getInstance().queryLatest(currentDevice.mac);
        //得到最近需要获取历史电压的时间，单位毫秒
        historyStartTime = System.currentTimeMillis();
        SimpleDateFormat format = (SimpleDateFormat) DateFormat.getInstance();
        format.applyPattern("yyyy-MM-dd HH:mm");
        int minutes = Integer.parseInt(format.format(historyStartTime).split(":")[1]);

        // Moves an even minute back by one, so the start time always lands on an odd minute. For
        // example, 10:14:37 becomes 10:13:37, while 10:13:37 is kept.
        if (minutes % 2 == 0) {
            historyStartTime = historyStartTime - 1000 * 60;
        }

        // Truncates to the whole minute, so both examples above become 10:13:00.
        historyStartTime = historyStartTime / 60_000 * 60_000;

        int countToGet = count;
        byte[] bytes;

        //如果最近时间存在，那么获取历史电压和当前时间的差值除以 120s 再加1 得到需要获取的个数
        if (latestVoltage != null) {
            // Points are 120 s apart. For example, if the latest stored point is at 10:03 and the
            // start time is 10:13, intervals = 5 and 6 points are requested when the device
            // reports at least 5. If intervals equals count, count + 1 is requested. Only when
            // intervals exceeds count is the device's own count used.
            int intervals = (int) ((historyStartTime - latestVoltage.time) / 120_000L);
            LogUtils.i("getHistoryVoltages: " + format.format(latestVoltage.time) + " 发送点数:" + intervals);
            countToGet = intervals > count ? count : intervals + 1;
        }
        bytes = BleUtils.intToBytes(countToGet);

        // Fewer than two points are never fetched. For example, when the newest stored point is at
        // the start time, intervals is 0 and the request is 1, so history is marked ready, event
        // 20017 is posted and END_HISTORY is written.
        if (countToGet > 1) {
            sendHistoryCommand(bytes);
            // Assigned after the write, and it is the divisor for the progress shown while history
            // packets arrive.
            historyCount = countToGet;
            EventBus.getDefault().post(new BMMessage<>(20012));
        } else {
            historyReady = true;
            LogUtils.i("设备上保存的数据个数小于1，不用获取历史数据-------", true);
            EventBus.getDefault().post(new BMMessage<>(20017));

            BleUtils.sendCommand(BleCommand.END_HISTORY);
        }

    }

    /**
     * Computed by requestHistoryVoltages and passed with the parsed history data so the points can
     * be given times.
     */
    private long historyStartTime;

    /**
     * Produces the yyyy_MM_dd part of the log file names used by both log uploads.
     */
    private String formatDate(long time) {
        SimpleDateFormat format = (SimpleDateFormat) DateFormat.getInstance();
        format.applyPattern("yyyy_MM_dd");
        return format.format(new Date(time));
    }



    //当前秒之前没有数据的点缺省为 -1
    private List<BUPoint> buildVoltagePoints(float voltage) {
        // The time is truncated to a whole second. At 300 entries the list is cleared and started
        // again.
        long time = (System.currentTimeMillis() / 1000) * 1000;
        if (voltagePoints.size() >= 300) {
            voltagePoints.clear();
        }
        if (voltagePoints.size() == 0) {

            // On an empty list, startPos − 1 entries of −1 are added first, each carrying the
            // current time. For example, if formatSeconds yields "37", there are 36 filler entries
            // followed by the reading, 37 entries in total.
            int startPos = Integer.parseInt(TimeFormats.formatSeconds(time));
            for (int i = 1; i < startPos; i++) {
                voltagePoints.add(new BUPoint(time, -1.0F));
            }
        }
        voltagePoints.add(new BUPoint(time, voltage));
        return voltagePoints;
    }

    /**
     * The string actions equal LocationManager.PROVIDERS_CHANGED_ACTION and
     * ConnectivityManager.CONNECTIVITY_ACTION, which the receiver's switch matches. The receiver
     * is unregistered in onDestroy.
     */
    private void registerStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("android.location.PROVIDERS_CHANGED");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(stateReceiver, filter);
    }

    /**
     * Stays false while a history reply is still being buffered, even though historyReady is set
     * by its first packet.
     */
    public static boolean isHistoryReady() {
        return historyBuffer.length() == 0 && historyReady;
    }



    /**
     * Fires 5 s after sendStartCommand on firmware version 8 or later unless an e801 reply
     * disposes it first. It then asks for the history count directly.
     */
    private static void onHistoryCountTimeout(Long time) {
        LogUtils.i("5000ms定时器,如果没有收到电池类型，则直接发送获取历史数据个数");
        BleUtils.sendCommand(BleCommand.GET_HISTORY_COUNT);
    }


    /**
     * Armed by sendHistoryCommand. It disconnects when no history packet came within 2 s.
     */
    private static void onHistoryReplyTimeout(Long time) {
        LogUtils.i("定时器,如果没有收到历史电压的回复，则断开蓝牙");

        if (currentDevice != null) {
            currentDevice.bleBluetooth.disconnect();
        }
    }

    /**
     * On code 200, the uploader is configured with the returned host, user, password and
     * directory, and the existing log files from today and the four days before are queued. Other
     * codes and parse errors upload nothing.
     */
    private void onRecentLogsFtpResponse(String mac, String s) {
        try {
            FtpBean ftpBean = new Gson().fromJson(s, FtpBean.class);
            if (ftpBean.getCode() == 200) {
                FtpBean.DataBean dataBean = ftpBean.getData();

                FtpUploader.getInstance().configure(dataBean.getFtpHost(), dataBean.getFtpName(),
                        dataBean.getFtpPwd(), dataBean.getFtpDir());

                LogUtils.i("---sendLog开始上传日志文件---mac:" + mac);
                FtpUploader ftpUploader = FtpUploader.getInstance();
                // An empty MAC switches the name prefix to "util_".
                String fileName = mac + "_BM2_android_";
                if (TextUtils.isEmpty(mac)) {
                    fileName = "util_";
                }

                List<File> list = new ArrayList<>();

                //最近5天的日志文件
                Calendar calendar = Calendar.getInstance();
                // Five passes, each moving the calendar back one day, starting from today.
                for (int i = 0; i < 5; i++) {
                    Date date = calendar.getTime();
                    File file = new File(MyApp.logPath, fileName + formatDate(date.getTime()) + "_" + ProcessUtils.getCurrentProcessName() + ".txt");
                    if (file.exists()) {
                        list.add(file);
                    }
                    calendar.add(Calendar.DATE, -1);
                }

                // Returns before begin(), so the uploader is not started when no file exists.
                if (list.size() == 0) {
                    return;
                }
                ftpUploader.begin();
                ftpUploader.addFiles(list);
                ftpUploader.start();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts five independent chains. Each one posts one record at a time, and the chains run side
     * by side because every post is asynchronous.
     */
    private void uploadAllRecords() {
        uploadVoltTests(VoltTestDao.getInstance().queryNotUploaded());
        uploadCrankTests(CrankTestDao.getInstance().queryNotUploaded());
        uploadChargeTests(ChargeTestDao.getInstance().queryNotUploaded());
        uploadTrips(RecordDao.getInstance().queryNotUploaded());
        uploadHistories(UploadHistoryDao.getInstance().queryPending());
    }

    //    ---------- 接收广播 -------------------------
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A broadcast without an action is ignored.
            if (intent.getAction() == null) {
                return;
            }

            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    // Turning Bluetooth off cancels the scan and releases the connecting guard, so
                    // scanning can start again when the adapter returns.
                    if (state == BluetoothAdapter.STATE_OFF) {
                        if (MyApp.getInstance().isNoticeEnabled()) {
                            BleUtils.showAppNotice();
                        }

                        EventBus.getDefault().post(new BMMessage<>(20027));
                        stopScan();

                        connecting = false;
                        ScanController.getInstance().setScanEnabled(true);
                    } else if (state == BluetoothAdapter.STATE_ON) {
                        // Removes notification 102, posts event 20028 and restarts scanning.
                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.cancel(102);
                        EventBus.getDefault().post(new BMMessage<>(20028));
                        startScan();
                    } else {
                        try {
                            // The current connection is closed as the adapter starts turning off.
                            // Exceptions here are printed and ignored. Other intermediate states
                            // do nothing.
                            if (state == BluetoothAdapter.STATE_TURNING_OFF && currentDevice != null) {
                                currentDevice.bleBluetooth.close();
                            }
                        } catch (Exception exp) {
                            exp.printStackTrace();
                        }
                    }
                    break;
                case LocationManager.PROVIDERS_CHANGED_ACTION:
                    EventBus.getDefault().post(new BMMessage<>(20031));
                    break;
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    // Each time the network comes back, all records not yet uploaded are retried.
                    if (NetworkUtils.isConnected()) {
                        uploadAllPending();
                    }
                    break;
            }

        }
    };

    /**
     * The database queries in uploadAllRecords run on the background executor, away from the main
     * thread.
     */
    private void uploadAllPending() {
        BackgroundExecutor.getInstance().execute(this::uploadAllRecords);
    }

    private static void onPostNetError(Throwable throwable) {
        LogUtils.i("BleService sendPostNet onError:" + throwable.getMessage());
    }

    /**
     * Holds the network subscriptions. Unlike disposables, it is cleared only in onDestroy, so
     * uploads survive a disconnect.
     */
    private final CompositeDisposable netDisposables = new CompositeDisposable();

    /**
     * 发送post请求到网络
     *
     * @param url         地址
     * @param map         键值对
     * @param onPostNetOk 成功的监听
     */
    private void postParams(String url, Map<String, String> map, Consumer<String> onPostNetOk) {

        // Untagged, so a disconnect does not cancel it. Subscription and callback both run on IO
        // threads, and failures are only logged, with no retry.
        netDisposables.add(OkGo.<String>post(url)
                .params(map)
                .headers(AppUtils.buildHeaders())
                .converter(new StringConverter())
                .adapt(new RxJavaCallAdapter<>())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(onPostNetOk, BleService::onPostNetError));


    }

    private static void onPostBodyError(Throwable throwable) {
        LogUtils.i("BleService sendPostNet onError:" + throwable.getMessage());
    }

    private void postBody(String url, RequestBody requestBody, Consumer<String> onPostBodyOk) {

        // The JSON-body variant of postParams. It is untagged, so upload chains keep running after
        // a disconnect.
        netDisposables.add(OkGo.<String>post(url)
                .upRequestBody(requestBody)
                .headers(AppUtils.buildHeaders())
                .converter(new StringConverter())
                .adapt(new RxJavaCallAdapter<>())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(onPostBodyOk, BleService::onPostBodyError));

    }

    private static void onPostNetTagError(Throwable throwable) {
        LogUtils.i("BleService sendPostNetTag onError:" + throwable.getMessage());
    }

    private void postParamsTagged(String url, Map<String, String> map, Consumer<String> onPostNetOk) {

        // Tagged with this service, so the cancelTag call on disconnect stops it.
        netDisposables.add(OkGo.<String>post(url)
                .params(map)
                .tag(this)
                .headers(AppUtils.buildHeaders())
                .converter(new StringConverter())
                .adapt(new RxJavaCallAdapter<>())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(onPostNetOk, BleService::onPostNetTagError));

    }

    private static void onPostBodyTagError(Throwable throwable) {
        LogUtils.i("BleService sendPostNetTag onError:" + throwable.getMessage());
    }

    private void postBodyTagged(String url, RequestBody requestBody, Consumer<String> onPostNetOk) {


        // Tagged body post, used for the SoC upload. A disconnect cancels it through the service
        // tag.
        netDisposables.add(OkGo.<String>post(url)
                .upRequestBody(requestBody)
                .tag(this)
                .headers(AppUtils.buildHeaders())
                .converter(new StringConverter())
                .adapt(new RxJavaCallAdapter<>())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(onPostNetOk, BleService::onPostBodyTagError));

    }

    /**
     * Disconnects when the fefee5 reply did not arrive within 2 s of the genuine query.
     */
    private static void onGenuineTimeout(Long time) {
        LogUtils.i("定时器,如果没有收到正版的回复，则断开蓝牙");

        if (currentDevice != null) {
            currentDevice.bleBluetooth.disconnect();
        }
    }

    private Disposable genuineTimeout;

    /**
     * Used for the e5 02 query. The e5 01 written after a failed server check goes through
     * BleUtils.sendCommand without a timer.
     */
    private void sendGenuineCommand(byte[] bCmd) {
        // The timer is set before the write, so that a reply arriving at once finds it to cancel.
        genuineTimeout = Observable.timer(2000L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(BleService::onGenuineTimeout);
        disposables.add(genuineTimeout);
        BleUtils.sendCommand(bCmd);
    }


    /**
     * Called for each advertisement during a scan window.
     */
    private void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

        if (device == null) {
            return;
        }

        // A null name from ScanNameParser drops the result.
        String name = ScanNameParser.parse(device.getName(), scanRecord);
        if (name == null) {
            return;
        }

        // Only these three names are recorded and considered for connection.
        if (name.equals("Battery Monitor") || name.equals("ZX-1689") || name.equals("Li Battery Monitor")) {
            LogUtils.i("扫描到的蓝牙：" + name + " - " + device.getAddress());
            ScanRecorder.getInstance().record(device, rssi, scanRecord);

            // Connects automatically only when no connection is pending or open and ScanController
            // allows it.
            if (!connecting && !connected && ScanController.getInstance().isScanAllowed()) {
                DeviceBean deviceBean = new DeviceBean();
                deviceBean.mac = device.getAddress();
                deviceBean.rssi = rssi;
                deviceBean.bleName = name;
                connectDevice(deviceBean);
            }
        }
    }


    /**
     * Fires 300 ms after the 0x00 write in queryBatteryType and writes 0x01.
     */
    private static void requestBatteryType(Long time) {
        BleUtils.sendCommandSafe(new byte[]{0x01});
    }

    /**
     * Marks the record uploaded by MAC alone, while charge and crank records also pass their test
     * time.
     */
    private static void onVoltUploadOk(VoltTestResultBean voltTestResultBean, String result) {
        VoltTestDao.getInstance().updateUpload(voltTestResultBean.mac, true);
        LogUtils.i("BleService 电池测试数据上传成功");
    }

    private static void onMacUploaded(String result) {
        LogUtils.json("uploadMacInfo", result);
    }

    /**
     * Sends device, phone and app details to the config interface. Coordinates come from the last
     * fix held in the fields. Any exception is printed and the upload skipped.
     */
    private void uploadMacInfo(String mac, String name, String deviceVersion, Location location) {

        try {
            if (location != null) {
                latitude = location.getLatitude() + "";
                longitude = location.getLongitude() + "";
            }

            Map<String, String> params = new HashMap<>();
            params.put("method", "uploadMacInfo");
            params.put("mac", mac);
            params.put("typePrefix", name);
            params.put("osType", "1");
            params.put("appVm", com.blankj.utilcode.util.AppUtils.getAppVersionCode() + "");
            params.put("osVersion", Build.VERSION.RELEASE + "");
            params.put("appVersion", com.blankj.utilcode.util.AppUtils.getAppVersionName());
            params.put("firmwareVersion", deviceVersion);
            params.put("typeCode", "YOUR_TYPE_CODE");
            params.put("phoneModel", Build.BRAND + " " + Build.MODEL);
            params.put("longitude", longitude);
            params.put("latitude", latitude);
            params.put("address", address);
            params.put("localZone", "" + (TimeZone.getDefault().getOffset(Calendar.getInstance().getTimeInMillis()) / 60 / 60 / 1000));
            postParamsTagged(URL_CONFIG_INTERFACE, params, BleService::onMacUploaded);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Waits for a location callback, which may pass null, before building the request.
     */
    private void uploadMacInfoAtLocation(String mac, String name, String deviceVersion) {
        LocationProvider.getInstance().requestLocation(location -> uploadMacInfo(mac, name, deviceVersion, location));
    }

    private static void onSocUploaded(String result) {
        LogUtils.i("BleService 上传SoC成功");
    }



    /**
     * Builds a SoC body, encrypts it with RsaCrypto and posts it wrapped in BaseBody as JSON.
     */
    private void uploadSocData(BatteryInfo batteryInfo, Location location) {
        if (location != null) {
            latitude = location.getLatitude() + "";
            longitude = location.getLongitude() + "";
        }

        try {
            // Colons are removed from the MAC, so AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF. A blank
            // battery name falls back to the MAC, and a blank vFlag becomes "".
            SoCBody socBody = new SoCBody(batteryInfo.batteryMac.replaceAll(":", ""),
                    TextUtils.isEmpty(batteryInfo.batteryName) ? batteryInfo.batteryMac : batteryInfo.batteryName,
                    batteryInfo.type,
                    batteryInfo.customType,
                    batteryInfo.getSocVoltages(),
                    TextUtils.isEmpty(batteryInfo.vFlag) ? "" : batteryInfo.vFlag,
                    batteryInfo.version,
                    Build.BRAND + " " + Build.MODEL,
                    Build.VERSION.RELEASE,
                    com.blankj.utilcode.util.AppUtils.getAppVersionName(),
                    longitude,
                    latitude,
                    address,
                    batteryInfo.bleName);

            // The key is a string resource, and the posted JSON holds only the encrypted text.
            String encryptStr = RsaCrypto.encryptRsa(socBody.toString(), getString(R.string.public_github));
            BaseBody baseBody = new BaseBody(encryptStr);
            postBodyTagged(URL_UPLOAD_SOC, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), baseBody.toString()), BleService::onSocUploaded);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The record is matched by MAC and start time. It is then removed from the working list, and
     * the next trip is sent.
     */
    private void onTripUploaded(RecordBean recordBean, List<RecordBean> list, String result) {
        RecordDao.getInstance().updateUpload(recordBean.mac, recordBean.startTime + "", true);
        list.remove(recordBean);
        LogUtils.i("BleService 行程数据上传成功，继续上传下一个 剩余条数:" + list.size());
        uploadTrips(list);
    }

    /**
     * 解析电量与电压参数表:11组电压,每组3位十六进制
     */
    private void parseParamData(String msg) {

        // Needs at least 33 hex characters, three per value for 11 values.
        List<Float> voltages = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            String s = msg.substring(i * 3, 3 * (i + 1));
            float voltage = Integer.valueOf(s, 16) / 100f;

            // A single value outside 10.00–15.00 V replaces the whole table with the default list.
            // For example, "5dc" = 15.00 is accepted, but "5dd" = 15.01 discards all values read.
            if (voltage > 15.0F || voltage < 10.0F) {
                voltages = BatteryInfo.getDefaultList();
                break;
            } else {
                voltages.add(voltage);
            }
        }

        LogUtils.i("电量与电压对应数据", new Gson().toJson(voltages));
        // Relies on the record made at connect time. Saving the table moves the handshake on to
        // the battery-type query.
        BatteryInfo batteryInfo = BatteryInfoStore.getInstance().getBatteryInfo(currentDevice.mac);
        batteryInfo.setList(voltages);
        BatteryInfoStore.getInstance().save(currentDevice.mac, batteryInfo, false);

        EventBus.getDefault().post(new BMMessage<>(20045));
        //电池参数接收完成并保存完毕，开始请求电池类型
        queryBatteryType();

    }

    /**
     * Called on every disconnect. It uploads only today's log file for that MAC.
     */
    public void sendTodayLog(String btMac) {
        if (!NetworkUtils.isConnected()) {
            LogUtils.i("sendFtp:网络失败");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("method", "checkLogDev");
        params.put("mac", btMac);
        params.put("osType", "1");
        params.put("typeCode", "YOUR_TYPE_CODE");
        params.put("localZone", "" + (TimeZone.getDefault().getOffset(Calendar.getInstance().getTimeInMillis()) / 60 / 60 / 1000));

        postParams(URL_CONFIG_INTERFACE, params, s -> onTodayLogFtpResponse(btMac, s));
    }

    /**
     * Uploads the list head. On success onVoltUploaded removes it and calls this method again, so
     * records go out strictly one after another. A failed post only logs, which ends the chain
     * until the next uploadAllRecords.
     */
    public void uploadVoltTests(List<VoltTestResultBean> allVoltTests) {
        if (allVoltTests == null || allVoltTests.size() == 0) {
            return;
        }

        VoltTestResultBean voltTestResultBean = allVoltTests.get(0);

        String pointsJson;

        List<BUPoint> buPointList = voltTestResultBean.buPointList;
        if (null != buPointList && buPointList.size() > 0) {
            for (BUPoint buPoint : buPointList) {
                // Converts millisecond times to seconds in place, for example 12345000 becomes
                // 12345, so the same bean must not be converted twice.
                buPoint.t = buPoint.t / 1000L;
            }
        }
        pointsJson = new Gson().toJson(buPointList);


        try {

            TestBody testBody = new TestBody(voltTestResultBean.mac.replaceAll(":", ""),
                    voltTestResultBean.voltage,
                    voltTestResultBean.batteryPower,
                    voltTestResultBean.testTime / 1000,
                    voltTestResultBean.status);

            String encryptStr = RsaCrypto.encryptRsa(testBody.toString(), getString(R.string.public_github));

            // The test fields are encrypted, while the point list travels as plain JSON beside
            // them.
            ChartBody chartBody = new ChartBody(encryptStr, pointsJson);
            postBody(URL_UPLOAD_BATTERY_TEST, RequestBody.create(MediaType.
                    parse("application/json; charset=utf-8"), chartBody.toString()), s -> onVoltUploaded(voltTestResultBean, allVoltTests, s));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matched by MAC only when marking the record uploaded.
     */
    private void onVoltUploaded(VoltTestResultBean voltTestResultBean, List<VoltTestResultBean> allVoltTests, String result) {
        VoltTestDao.getInstance().updateUpload(voltTestResultBean.mac, true);
        allVoltTests.remove(voltTestResultBean);
        LogUtils.i("BleService 电池测试数据上传成功，继续上传下一个 剩余条数:" + allVoltTests.size());
        uploadVoltTests(allVoltTests);
    }

    /**
     * Same one-at-a-time chain as uploadVoltTests, with the idle and high voltages encrypted into
     * a BaseBody.
     */
    public void uploadChargeTests(List<ChargeTestResultBean> allChargeTests) {
        if (allChargeTests == null || allChargeTests.size() == 0) {
            return;
        }

        ChargeTestResultBean chargeTest = allChargeTests.get(0);

        String encryptStr = RsaCrypto.encryptRsa(new ChargeBody(chargeTest.mac.replaceAll(":", ""),
                chargeTest.idleVolt,//空载电压
                chargeTest.highVolt,
                chargeTest.testTime / 1000,
                chargeTest.status).toString(), getString(R.string.public_github));
        postBody(URL_UPLOAD_CHARGING_TEST, RequestBody.create(MediaType.
                parse("application/json; charset=utf-8"), new BaseBody(encryptStr).toString()), s -> onChargeUploaded(chargeTest, allChargeTests, s));

    }

    private void onChargeUploaded(ChargeTestResultBean chargeTest, List<ChargeTestResultBean> allChargeTests, String result) {
        // The key is MAC plus test time, so several charge tests of one device are marked
        // separately.
        ChargeTestDao.getInstance().updateUpload(chargeTest.mac, chargeTest.testTime + "", true);
        allChargeTests.remove(chargeTest);
        LogUtils.i("BleService 充电数据上传成功，继续上传下一个 剩余条数:" + allChargeTests.size());
        uploadChargeTests(allChargeTests);
    }

    /**
     * Same chain pattern. The voltage curve is sent as plain JSON next to the encrypted summary.
     */
    public void uploadCrankTests(List<CrankTestResultBean> allCrankTests) {
        if (allCrankTests == null || allCrankTests.size() == 0) {
            return;
        }

        CrankTestResultBean crankTest = allCrankTests.get(0);

        String voltageList = new Gson().toJson(crankTest.voltageList);

        String encryptStr = RsaCrypto.encryptRsa(new CrankBody(crankTest.mac.replaceAll(":", ""),
                crankTest.voltage,
                crankTest.testTime / 1000,
                crankTest.status).toString(), getString(R.string.public_github));
        ChartBody chartBody = new ChartBody(encryptStr, voltageList);
        postBody(URL_UPLOAD_CRANKING_TEST, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), chartBody.toString()),
                s -> onCrankUploaded(crankTest, allCrankTests, s));
    }

    private void onCrankUploaded(CrankTestResultBean crankTest, List<CrankTestResultBean> allCrankTests, String result) {
        CrankTestDao.getInstance().updateUpload(crankTest.mac, crankTest.testTime + "", true);
        allCrankTests.remove(crankTest);
        LogUtils.i("BleService 启动数据上传成功，继续上传下一个 剩余条数:" + allCrankTests.size());
        uploadCrankTests(allCrankTests);
    }

    /**
     * Sends one day's history at a time, reporting 0 when any point is below the low threshold and
     * 1 otherwise.
     */
    public void uploadHistories(List<UploadHistory> allHistoryTests) {
        if (allHistoryTests == null || allHistoryTests.size() == 0) {
            return;
        }

        UploadHistory uploadHistory = allHistoryTests.get(0);

        List<HistoricalVoltage> list = uploadHistory.getList();

        // The threshold is 12.8 V when the stored product name is "Li Battery Monitor" and 12.0 V
        // otherwise. For example, Li points of 13.1 and 12.7 V report 0.
        String batteryName = BatteryInfoStore.getInstance().getProductName(uploadHistory.getMac());
        boolean isLi = false;
        if (!TextUtils.isEmpty(batteryName)) {
            if (batteryName.equals("Li Battery Monitor")) {
                isLi = true;
            }
        }

        boolean hasLow = false;
        //电压数据包含低于阈值的,标记为异常
        if (null != list && list.size() > 0) {
            for (HistoricalVoltage historicalVoltage : list) {
                //毫秒转为秒
                historicalVoltage.time = historicalVoltage.time / 1000L;

                // The loop continues after a low point only so that the remaining times are still
                // converted to seconds.
                if (hasLow) {
                    continue;
                }

                if (isLi) {//锂电
                    if (historicalVoltage.voltage < 12.8F) {
                        hasLow = true;
                    }
                } else {//其它电池
                    if (historicalVoltage.voltage < 12.0F) {
                        hasLow = true;
                    }
                }
            }
        }

        // Only fields marked with @Expose are serialized.
        String voltageList = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(list);

        String encryptStr = RsaCrypto.encryptRsa(new HistoryBody(uploadHistory.getMac().replaceAll(":", ""),
                uploadHistory.getRecordDateCN(),
                hasLow ? 0 : 1
        ).toString(), getString(R.string.public_github));

        ChartBody chartBody = new ChartBody(encryptStr, voltageList);
        postBody(URL_UPLOAD_HISTORY, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), chartBody.toString()),
                s -> onHistoryUploaded(uploadHistory, allHistoryTests, s));
    }

    /**
     * The DAO stores the status change, and then the next history is sent.
     */
    private void onHistoryUploaded(UploadHistory uploadHistory, List<UploadHistory> allHistoryTests, String result) {
        uploadHistory.setUploadStatus(true);
        UploadHistoryDao.getInstance().update(uploadHistory);
        allHistoryTests.remove(uploadHistory);
        LogUtils.i("BleService 历史数据上传成功，继续上传下一个 剩余条数:" + allHistoryTests.size());
        uploadHistories(allHistoryTests);
    }

    //startTime,stallTime单位毫秒
    public void uploadTrips(List<RecordBean> allTrips) {
        // Both times are converted to seconds before encryption.
        if (allTrips == null || allTrips.size() == 0) {
            return;
        }

        RecordBean recordBean = allTrips.get(0);

        String encryptStr = RsaCrypto.encryptRsa(new TripBody(recordBean.mac.replaceAll(":", ""),
                recordBean.startTime / 1000,
                recordBean.stallTime / 1000).toString(), getString(R.string.public_github));
        postBody(URL_UPLOAD_TRIP, RequestBody.create(MediaType.
                parse("application/json; charset=utf-8"), new BaseBody(encryptStr).toString()), s -> onTripUploaded(recordBean, allTrips, s));
    }

    /**
     * On code 200, it configures the uploader and queues today's log file for this MAC.
     */
    private void onTodayLogFtpResponse(String btMac, String s) {
        LogUtils.i("sendFtp response received");
        try {
            FtpBean ftpBean = new Gson().fromJson(s, FtpBean.class);
            if (ftpBean.getCode() == 200) {
                FtpBean.DataBean dataBean = ftpBean.getData();

                FtpUploader.getInstance().configure(dataBean.getFtpHost(), dataBean.getFtpName(),
                        dataBean.getFtpPwd(), dataBean.getFtpDir());
                //开始上传日志文件

                LogUtils.i("---sendFtp开始上传日志文件---mac:" + btMac);
                FtpUploader ftpUploader = FtpUploader.getInstance();
                ftpUploader.begin();
                ftpUploader.addFile(new File(MyApp.logPath, btMac + "_BM2_android_" + formatDate(new Date().getTime()) + "_" + ProcessUtils.getCurrentProcessName() + ".txt"));
                ftpUploader.start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-record upload with no chaining. Both callers pass a deep clone, so the in-place time
     * conversion leaves the live reading untouched.
     */
    public void uploadVoltTest(VoltTestResultBean voltTestResultBean) {

        List<BUPoint> buPointList = voltTestResultBean.buPointList;
        if (null != buPointList && buPointList.size() > 0) {
            for (BUPoint buPoint : buPointList) {
                buPoint.t = buPoint.t / 1000L;
            }
        }
        String pointsJson = new Gson().toJson(buPointList);

        try {
            TestBody testBody = new TestBody(voltTestResultBean.mac.replaceAll(":", ""),
                    voltTestResultBean.voltage,
                    voltTestResultBean.batteryPower,
                    voltTestResultBean.testTime / 1000,
                    voltTestResultBean.status);

            String encryptStr = RsaCrypto.encryptRsa(testBody.toString(), getString(R.string.public_github));

            ChartBody chartBody = new ChartBody(encryptStr, pointsJson);
            postBody(URL_UPLOAD_BATTERY_TEST, RequestBody.create(MediaType.
                    parse("application/json; charset=utf-8"), chartBody.toString()), s -> onVoltUploadOk(voltTestResultBean, s));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 询问电池类型,内/外置,等
     */
    public void queryBatteryType() {
        // A ch852 connection uploads SoC data and asks for the history count at once. Other
        // devices first report the firmware header through onUpgradeData.
        if (currentDevice.bleBluetooth.ch852) {
            uploadSocInfo();
            BleUtils.sendCommand(BleCommand.GET_HISTORY_COUNT);
        } else {
            // Arms onUpgradeData to handle the next header packet, once.
            firmwareCheckPending = true;
            BleUtils.sendCommandSafe(new byte[]{0x00});
            // The 0x01 write follows 300 ms after the 0x00 write.
            disposables.add(Observable.timer(300L, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(BleService::requestBatteryType));
        }
    }

    /**
     * Does nothing without a current device or its stored record. The upload itself waits for a
     * location fix.
     */
    public void uploadSocInfo() {
        if (currentDevice == null) {
            return;
        }

        BatteryInfo batteryInfo = BatteryInfoStore.getInstance().getBatteryInfo(currentDevice.mac);
        if (batteryInfo == null) {
            return;
        }


        try {
            LocationProvider.getInstance().requestLocation(location -> uploadSocData(batteryInfo, location));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onDataReceived(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Handles every notification: decrypt, feed an active multi-packet reply, or dispatch by
        // prefix.
        String hexString = null;

        try {
            hexString = decryptToHex(characteristic.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A packet that fails to decrypt is dropped.
        if (hexString == null) {
            return;
        }

        // The recording modes are checked in this order, parameter table, cranking, history,
        // before any prefix, and each returns. An active mode therefore takes every packet.
        if (chargeRecording) {
            // Packets that start with f5 and end with 000000 are treated as real-time readings and
            // are left out of the buffer.
            if (hexString.startsWith("f5") && hexString.endsWith("000000")) {
                LogUtils.i("isSoCData return, 实时数据:" + hexString);
                return;
            }
            LogUtils.i("收到电量与电压参数表2-------" + hexString);

            paramBuffer.append(hexString);
            String param = paramBuffer.toString();
            // Complete once both part markers appear anywhere in the text. Every occurrence of
            // both markers is removed before parsing.
            if (param.contains("e9010001") && param.contains("e9010002")) {
                chargeRecording = false;
                String data = param.replace("e9010001", "").replace("e9010002", "");
                paramBuffer.setLength(0);
                parseParamData(data);
            }
            return;
        }

        if (crankRecording) {
            if (hexString.startsWith("f5") && hexString.endsWith("000000")) {
                LogUtils.i("isCrankData return, 实时数据:" + hexString);
                return;
            }
            LogUtils.i("收到启动测试数据2-------" + hexString);

            crankBuffer.append(hexString);
            String crankData = crankBuffer.toString();

            // The whole buffer, markers included, goes to handleCrankData.
            if (crankData.contains("f4ff") && crankData.contains("fffefe")) {
                crankRecording = false;
                crankBuffer.setLength(0);
                BleUtils.handleCrankData(crankData);
            }
            return;
        }

        if (historyRecording) {
            if (hexString.startsWith("f5") && hexString.endsWith("000000")) {
                LogUtils.i("isHistoryVoltage return,实时数据:" + hexString);
                return;
            }

            LogUtils.i("收到历史电压数据2-------" + hexString);
            historyBuffer.append(hexString);
            // Each point is 8 hex characters. For example, with 50 points, 200 buffered characters
            // give 200 × 100 / 400 = 50%. The value is capped at 99.
            int progress = historyBuffer.length() * 100 / (historyCount * 8);
            progress = Math.min(progress, 99);
            if (historyProgress != progress) {
                EventBus.getDefault().post(new BMMessage<>(20013, progress));
                historyProgress = progress;
                LogUtils.i("发送解析电压的进度-------" + progress);
            }

            // Finished when both the start marker and the end marker are in the buffer.
            if (historyBuffer.toString().contains("fffffe") && historyBuffer.toString().contains("fffefe")) {
                historyRecording = false;
                // The data starts 32 hex characters (16 bytes) after the start of fffffe and ends
                // where fffefe begins.
                int startIndex = historyBuffer.toString().indexOf("fffffe") + 32;
                int endIndex = historyBuffer.toString().indexOf("fffefe");

                hexString = historyBuffer.substring(startIndex, endIndex);
                // Every run of eight zeros is removed before the data is handed on.
                hexString = hexString.replaceAll("00000000", "");
                historyBuffer.setLength(0);
                BleUtils.handleHistoryData(hexString, historyStartTime, currentDevice.mac);
            }
            return;
        }

        // The longer prefixes fefee5 and fefefe are tested before the bare fe, so the charge-data
        // branch receives only the other fe packets.
        if (hexString.startsWith("f4ff")) {
            LogUtils.i("收到启动测试数据1-------" + hexString);
            crankRecording = true;
            crankBuffer.setLength(0);
            crankBuffer.append(hexString);
        } else if (hexString.startsWith("fefee5")) {

            // The version reply answers the genuine query, so the disconnect timer is cancelled.
            if (genuineTimeout != null && !genuineTimeout.isDisposed()) {
                genuineTimeout.dispose();
            }

            // The version comes from hex characters 6–13. It is also sent as the firmware version
            // in uploadMacInfo.
            int remoteVersion = BleUtils.parseHex(hexString.substring(6, 14));

            uploadMacInfoAsync(gatt.getDevice().getAddress(), gatt.getDevice().getName(), remoteVersion + "");

            LogUtils.i("收到蓝牙版本号回复------- " + hexString + " 蓝牙版本号：" + remoteVersion);

            BatteryInfo batteryInfo = BatteryInfoStore.getInstance().getBatteryInfo(currentDevice.mac);
            batteryInfo.version = remoteVersion;
            BatteryInfoStore.getInstance().save(currentDevice.mac, batteryInfo, false);

            if (currentDevice.bleBluetooth.ch852) {
                // On ch852 devices the MTU request runs on a separate thread. This thread then sleeps
                // 300 ms, and the firmware query follows 200 ms after that on the main thread.
                new Thread(BleService::requestMtu).start();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                disposables.add(Observable.timer(200, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aLong -> BleService.this.queryFirmwareDelayed(gatt, aLong)));

            }


            // Version 8 and later start the exchange with sendStartCommand plus a 5 s fallback
            // that asks for the history count. Older versions go straight to queryBatteryType.
            if (remoteVersion >= 8) {
                BleUtils.sendStartCommand();
                batteryTypeTimeout = Observable.timer(5000L, TimeUnit.MILLISECONDS)
                        .subscribe(BleService::onHistoryCountTimeout);
                disposables.add(batteryTypeTimeout);
            } else {
                queryBatteryType();
            }

        } else if (hexString.startsWith("fefefe")) {
            LogUtils.i("收到第一步充电测试回复-------" + hexString);
            // Posts event 20003 with value 301 and nothing else.
            EventBus.getDefault().post(new BMMessage<>(20003, 301));
        } else if (hexString.startsWith("fe")) {
            LogUtils.i("收到第二部充电测试回复数据-------" + hexString);
            BleUtils.handleChargeData(hexString);
        } else if (hexString.startsWith("f5")) {
            LogUtils.i("收到实时电压数据： " + hexString);
            // Readings closer than 500 ms to the previous accepted one are skipped.
            long current = System.currentTimeMillis();
            //华为鸿蒙系统刷新频率 < 500 return
            if (current - lastVoltTime < 500L) {
                LogUtils.i("华为鸿蒙系统刷新频率 < 500 return");
                return;
            }
            lastVoltTime = current;

            // parseVoltage also updates latestVoltTest and the shared point list before the result
            // is handed on.
            VoltTestResultBean voltTestResultBean = parseVoltage(hexString);
            BleUtils.handleVoltageTest(voltTestResultBean);
        } else if (hexString.startsWith("fffffe")) {
            LogUtils.i("收到历史电压数据1-------" + hexString);
            // History counts as ready from the first packet. isHistoryReady still waits until the
            // buffer has been parsed and emptied.
            historyReady = true;
            historyRecording = true;
            historyBuffer.setLength(0);
            historyBuffer.append(hexString);

            if (historyTimeout != null && !historyTimeout.isDisposed()) {
                historyTimeout.dispose();
            }
        } else if (hexString.startsWith("e7")) {
            // The count comes from hex characters 2–7 and is passed as the device's stored total.
            int count = BleUtils.parseHex(hexString.substring(2, 8));
            LogUtils.i("收到历史电压的个数-------" + count);
            requestHistoryVoltages(count);
        } else if (hexString.startsWith("e801")) {

            if (batteryTypeTimeout != null && !batteryTypeTimeout.isDisposed()) {
                batteryTypeTimeout.dispose();
            }

            // Hex characters 4–5 give the internal or external mode, and 6–7 give the type.
            int modeOffset = 4;
            int modeInternalExternal = Integer.parseInt(hexString.substring(modeOffset, modeOffset + 2), 16);
            int electricType = Integer.parseInt(hexString.substring(6, 8), 16);

            LogUtils.i("收到电池类型---" + hexString);

            // 电池类型为0时默认为1
            int internalExternal;
            int type;
            // A zero mode raises event 20033 when MainActivity is in the stack, otherwise a
            // warning notice, and is stored as 1. For example, "e8010002" stores mode 1 and type
            // 2.
            if (modeInternalExternal == 0) {
                if (ActivityUtils.isActivityExistsInStack(MainActivity.class)) {
                    EventBus.getDefault().post(new BMMessage<>(20033));
                } else {
                    BleUtils.notifyWarning(currentDevice.mac);
                }

                internalExternal = 1;
            } else {
                internalExternal = modeInternalExternal;
            }
            // A zero type is also stored as 1.
            type = electricType == 0 ? 1 : electricType;

            BatteryInfo batteryInfo = BatteryInfoStore.getInstance().getBatteryInfo(currentDevice.mac);
            batteryInfo.type = internalExternal;
            batteryInfo.customType = type;
            BatteryInfoStore.getInstance().save(currentDevice.mac, batteryInfo, false);

            // After the type is stored, the stop command is written.
            BleUtils.sendStopCommand();
        } else if (hexString.startsWith("e901")) {//电量与电压参数表开始
            LogUtils.i("收到电量与电压参数表1-------" + hexString);
            // Starts collecting the parameter table. Later packets go to paramBuffer until both
            // part markers arrive.
            chargeRecording = true;
            paramBuffer.setLength(0);
            paramBuffer.append(hexString);
        } else {
            LogUtils.i("其他数据-------" + hexString);
        }

    }


    @Override
    @SuppressLint("MissingPermission")
    public void onUpgradeData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();

        // Packets from any device other than the last saved MAC are ignored. The comparison
        // ignores case.
        if (!BleUtils.getLastMac().equalsIgnoreCase(gatt.getDevice().getAddress())) {
            return;
        }

        LogUtils.i("收到蓝牙升级数据-------" + BleUtils.bytesToHex(value));

        // The header is handled once per query. The flag is set only by the non-ch852 path of
        // queryBatteryType and is cleared here. value must hold at least 4 bytes.
        if (value != null && firmwareCheckPending) {
            ImgHdr imgHdr = new ImgHdr();
            // The version is built from bytes 1 and 0, and the length from bytes 3 and 2. For
            // example, an odd version such as 5 gives 'B'.
            imgHdr.ver = ByteUtils.bytesToShort(value[1], value[0]);
            //0为A区，1为B区
            if ((imgHdr.ver & 1) == 1) {
                imgHdr.imgType = 'B';
            } else {
                imgHdr.imgType = 'A';
            }
            imgHdr.len = ByteUtils.bytesToShort(value[3], value[2]);

            Character flag = imgHdr.imgType;

            BatteryInfo batteryInfo = BatteryInfoStore.getInstance().getBatteryInfo(currentDevice.mac);
            batteryInfo.vFlag = "" + flag;
            BatteryInfoStore.getInstance().save(currentDevice.mac, batteryInfo, false);

            firmwareCheckPending = false;

            LogUtils.i("收到蓝牙flag-------" + flag);

            // This continues the handshake for devices that are not ch852: history count, then the
            // firmware query, then the SoC upload.
            BleUtils.sendCommand(BleCommand.GET_HISTORY_COUNT);

            //获取到固件信息才去查询有没有固件更新版本
            queryFirmware(gatt.getDevice().getAddress());
            uploadSocInfo();
        }
    }

    /**
     * Set by queryBatteryType on devices that are not ch852, and cleared after one header is
     * handled.
     */
    private boolean firmwareCheckPending;

    @Override
    public void onConnectionState(int newState, String btMac) {

        if (newState == BleConnection.DISCONNECTED) {//蓝牙断开时
            // Today's log for the lost device is requested before any state is cleared.
            sendTodayLog(btMac);

            connected = false;
            connecting = false;

            crankRecording = false;
            historyRecording = false;
            chargeRecording = false;
            historyReady = false;

            if (currentDevice != null) {
                // The old connection is detached from this service, so late callbacks cannot reach
                // the next device's state.
                currentDevice.bleBluetooth.stopNotify();
                currentDevice.bleBluetooth.setDataListener(null);
                currentDevice.bleBluetooth.setListener(null);
                currentDevice.bleBluetooth = null;
                currentDevice = null;
            }

            lowPowerLevel1Notified = false;
            lowPowerLevel2Notified = false;
            paramBuffer.setLength(0);
            crankBuffer.setLength(0);
            historyBuffer.setLength(0);
            BleUtils.lastStatus = 0;

            BleUtils.tripPending = false;
            LogUtils.i("蓝牙连接断开-------" + btMac);
            // clear() disposes the pending timers but keeps the container usable for the next
            // connection.
            disposables.clear();
            // Cancels only the tagged requests. Untagged uploads keep running.
            OkGo.getInstance().cancelTag(this);

            EventBus.getDefault().post(new BMMessage<>(20001, newState));
            // The last reading is stored and uploaded as a clone before being dropped.
            if (latestVoltTest != null) {
                LogUtils.i("开始保存实时数据---->");
                VoltTestDao.getInstance().save(latestVoltTest.mac, latestVoltTest);
                uploadVoltTest(CloneUtils.deepClone(latestVoltTest, VoltTestResultBean.class));
                latestVoltTest = null;
            }

            // Scanning resumes right away to find a device to reconnect to.
            startScan();


        } else if (newState == BleConnection.CONNECT_SUCCESS) {

            // A success with no current device is ignored.
            if(currentDevice == null){
                LogUtils.i("BleBluetooth.CONNECT_SUCCESS: currentDevice==null");
                return;
            }

            if(!com.blankj.utilcode.util.AppUtils.isAppDebug()){
                // Outside debug builds, log files are prefixed with the MAC, and this matches the
                // names the log uploads look for.
                LogUtils.getConfig().setFilePrefix(btMac + "_BM2_android");
            }

            // The chart starts empty for each connection.
            voltagePoints.clear();
            connected = true;
            connecting = false;

            lowPowerLevel1Notified = false;
            lowPowerLevel2Notified = false;
            crankRecording = false;
            historyRecording = false;
            chargeRecording = false;
            historyReady = false;
            paramBuffer.setLength(0);
            crankBuffer.setLength(0);
            historyBuffer.setLength(0);

            BleUtils.lastStatus = 0;
            BleUtils.tripPending = false;

            LogUtils.i("蓝牙连接成功-------" + btMac);

            // Removing the handler messages stops the 10 s scan cycle while the device stays
            // connected.
            mScanHandler.removeCallbacksAndMessages(null);
            stopScan();
            BleUtils.saveLastMac(btMac);

            // A BatteryInfo is created once per MAC at connect time. The handlers in
            // onDataReceived, onUpgradeData and parseParamData call getBatteryInfo(currentDevice.mac)
            // and use the result
            // without a null check, so they depend on this record existing.
            if (!BatteryInfoStore.getInstance().exists(btMac)) {
                BatteryInfo batteryInfo = new BatteryInfo();
                batteryInfo.batteryMac = btMac;
                batteryInfo.bleName = currentDevice.bleName;
                BatteryInfoStore.getInstance().save(btMac, batteryInfo, true);
            }

            EventBus.getDefault().post(new BMMessage<>(20001, newState));

            // The genuine check 1 s later starts the handshake chain.
            scheduleGenuineCheck(btMac);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // From Android 8, the service runs in the foreground with notification 110.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(110, AppUtils.createNotification(this));
        }
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter stays null when no BluetoothManager is returned, and startScan then returns
        // early.
        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }

        registerStateReceiver();
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroy() {
        // Cancels every network call and timer and releases the connection. It then closes the
        // database and executor, and finally ends the whole process with System.exit.
        OkGo.getInstance().cancelAll();
        disposables.clear();
        netDisposables.clear();
        BleUtils.clearDisposables();
        super.onDestroy();
        if (currentDevice != null) {
            currentDevice.bleBluetooth.release();
        }
        mScanHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(stateReceiver);
        EventBus.getDefault().unregister(this);

        DatabaseHelper.getInstance().close();
        BackgroundExecutor.getInstance().shutdown();

        stopForeground(true);
        LogUtils.i("蓝牙服务销毁了-------");
        System.exit(0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start request tries to scan. The hasMessages guard keeps a scan window that is
        // already open from being doubled.
        BleService.this.startScan();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Binding is not supported. Screens talk to the service through EventBus and the static
        // fields.
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BMMessage event) {
        // Delivered on the main thread. Unknown event types are ignored.
        switch (event.type) {
            case 20029:
                // The next reading refills the list, with −1 filler entries first.
                voltagePoints.clear();
                break;
            case 20010: //扫描到的设备
                DevicesBean deviceData = (DevicesBean) event.data;
                // An event without device data only re-enables scanning.
                if (deviceData == null) {
                    ScanController.getInstance().setScanEnabled(true);
                    return;
                }
                // Events whose connectDevice flag is false are ignored.
                if (!event.connectDevice) {
                    return;
                }
                connectDeviceBean(deviceData);
                break;

            case 20030:
                // Uploads recent logs for the last saved MAC, if there is one.
                String sendLogMac = BleUtils.getLastMac();
                if (TextUtils.isEmpty(sendLogMac)) {
                    return;
                }
                sendRecentLogs(sendLogMac);
                break;

            case 20032:
                // Restarts the scan window after 200 ms.
                stopScan();
                mScanHandler.postDelayed(BleService.this::startScan, 200);
                break;

            case 20044:
                // Connects to the DeviceBean carried by the event, subject to the single-device
                // rule in connectDevice.
                connectDevice((DeviceBean) event.data);
                break;
            default:
                break;
        }

    }

}
