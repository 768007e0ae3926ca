/*
 * Turns hex-string reports from the connected battery monitor into stored records, notifications
 * and encrypted server uploads, and builds byte commands sent back to the device. Live voltage
 * readings update shared static state (latest timing values, last status, a pending-trip flag)
 * that later crank parsing and history parsing read. History parsing stores per-point voltages,
 * derives trips from start and stall markers, then either closes a pending trip or schedules an
 * ignition command. Uploads run one request at a time per list through success callbacks that mark
 * the stored row uploaded and send the next item. Outgoing commands pass through one path that
 * moves writes off the main thread.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dc.battery.monitor2_ancel.app.MyApp;
import com.dc.battery.monitor2_ancel.bean.BMMessage;
import com.dc.battery.monitor2_ancel.bean.ChargeTestResultBean;
import com.dc.battery.monitor2_ancel.bean.CrankTestResultBean;
import com.dc.battery.monitor2_ancel.bean.HistoricalVoltage;
import com.dc.battery.monitor2_ancel.bean.RecordBean;
import com.dc.battery.monitor2_ancel.bean.StringConverter;
import com.dc.battery.monitor2_ancel.bean.UploadHistory;
import com.dc.battery.monitor2_ancel.bean.VoltTestResultBean;
import com.dc.battery.monitor2_ancel.bean.body.BaseBody;
import com.dc.battery.monitor2_ancel.bean.body.ChargeBody;
import com.dc.battery.monitor2_ancel.bean.body.ChartBody;
import com.dc.battery.monitor2_ancel.bean.body.CrankBody;
import com.dc.battery.monitor2_ancel.bean.body.HistoryBody;
import com.dc.battery.monitor2_ancel.bean.body.TripBody;
import com.dc.battery.monitor2_ancel.ble.BleService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.dc.battery.monitor2_ancel.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.db.BatteryInfoStore;
import app.db.ChargeTestDao;
import app.db.CrankTestDao;
import app.db.HistoricalVoltageDao;
import app.db.RecordDao;
import app.db.UploadHistoryDao;

import rx.RxJavaCallAdapter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import command.BleCommand;

/**
 * ble数据处理  蓝牙操作
 */

@SuppressLint("CheckResult")
public class BleUtils {
    /**
     * Timing values copied from the latest live voltage reading; handleCrankData feeds them to
     * crankOffsetSeconds to back-date a crank test, so they stay 0 until a voltage reading
     * arrives.
     */
    private static int voltageTimeB, voltageTimeC;
    /**
     * Holds every in-flight upload subscription; clearDisposables nulls it and requestBody
     * recreates it on the next request.
     */
    private static CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Pending one-shot timer that sends the ignition command after history parsing; it is replaced
     * when a new one is scheduled, so at most one is pending.
     */
    private static Disposable hitTimer;
    /**
     * Set when the device status leaves 4 and cleared by the next history parse, which then closes
     * a trip ending now instead of scheduling ignition.
     */
    public static boolean tripPending;
    /**
     * Status of the previous live reading, starting at 0, so a trip sync is only triggered by a
     * real move from 4 to another value.
     */
    public static int lastStatus;

    /**
     * Publishes a live reading, raises at most one low-power alert or otherwise checks the daily
     * reminder, then tracks status changes. Thresholds are stored as tens of percent: with the
     * defaults 2 and 7, power 15 is below 20 and alerts at level one, while power 50 is below 70
     * and alerts at level two. Each level also needs five minutes since its own last alert time.
     */
    public static void handleVoltageTest(VoltTestResultBean bean) {
        //实时电压
        voltageTimeB = bean.timeB;
        voltageTimeC = bean.timeC;
        EventBus.getDefault().post(new BMMessage<>(20004, bean));
        long time = System.currentTimeMillis();
        PrefsHelper prefs = PrefsHelper.getInstance();
        boolean alarmOn = prefs.getBoolean("power_alarm_on", true);
        int alarmValue1 = prefs.getInt("power_alarm_value1", 2);
        int alarmValue2 = prefs.getInt("power_alarm_value2", 7);
        long alarm2Time = prefs.getLong("power_alarm2_time", 0);
        long alarm1Time = prefs.getLong("power_alarm1_time", 0);

        if (alarmOn) {
            // While lowPowerLevel1Notified is set, a reading below the first level falls through to
            // the second-level check and can raise that alert instead.
            if (bean.batteryPower < alarmValue1 * 10
                    && !BleService.lowPowerLevel1Notified) {
                // The alert time is only saved when an alert is actually shown, so a suppressed
                // reading does not restart the five-minute window.
                if (time - alarm1Time > 5 * 60 * 1000) {
                    notifyLowPower(bean.mac, bean.batteryPower);
                    BleService.lowPowerLevel1Notified = true;
                    prefs.put("power_alarm1_time", time);
                }

            } else if (bean.batteryPower < alarmValue2 * 10) {
                // Level two is gated by both its five-minute window and its notified flag; both
                // must allow it before the alert shows.
                if (time - alarm2Time > 5 * 60 * 1000) {
                    if (!BleService.lowPowerLevel2Notified) {
                        notifyLowPower(bean.mac, bean.batteryPower);
                        BleService.lowPowerLevel2Notified = true;
                        prefs.put("power_alarm2_time", time);
                    }
                }
            } else {
                // The daily reminder is only considered when power is at or above both alert
                // thresholds, or when alerts are off, so a low battery never also produces a daily
                // reminder on the same reading.
                checkDailyNotify(bean, time);
            }
        } else {
            checkDailyNotify(bean, time);
        }

        //状态由4变为其他状态时发送行程同步指令
        if (lastStatus == 4 && bean.status != 4) {
            // The flag must be set before the sync command goes out, because the history reply
            // handled in handleHistoryData reads it to decide whether to close a trip.
            tripPending = true;
            sendCommand(BleCommand.SYNC_TRIP);
        }
        // Updated on every reading, including ones that raised alerts, so the next reading
        // compares against this one.
        lastStatus = bean.status;
    }

    /**
     * 按设定频率显示每日电压提醒
     */
    private static void checkDailyNotify(VoltTestResultBean bean, long time) {
        // Hours come from the IntervalTime string array at the saved index (default 3), parsed as
        // a float so fractional hours work; for example "1.5" gives 5,400,000 ms. The saved time
        // is only updated inside notifyDailyVoltage, after a reminder is really shown.
        PrefsHelper prefs = PrefsHelper.getInstance();
        boolean notifyOn = prefs.getBoolean("daily_notify_on", true);
        long lastNotifyTime = prefs.getLong("daily_notify_time", 0);
        long frequencyInMillis = (long) (Float.parseFloat(MyApp.getInstance().getResources().getStringArray(R.array.IntervalTime)[prefs.getInt("daily_notify_frequency", 3)]) * 60 * 60 * 1000);
        if (notifyOn && ((time - lastNotifyTime) > frequencyInMillis)) {
            // Status 4 is skipped here, the same value that marks an open trip in
            // handleVoltageTest.
            if (bean.status != 4)
                notifyDailyVoltage(bean.mac, bean.batteryPower, bean.status, time);
        }
    }

    /**
     * Parses a block of 8-hex-character points, newest first, where the newest point is at endTime
     * and each older one is two minutes earlier. Characters after the last full block of 8 are
     * ignored. Per point, the first 3 hex digits are the voltage in hundredths and the last digit
     * is the type: 2 starts a trip and 3 stalls it.
     */
    public static void handleHistoryData(String results, long endTime, String mac) {
        LogUtils.i("待解析的数据是:" + results);
        List<HistoricalVoltage> historicalVoltageList = new ArrayList<>();
        Set<String> dates = new HashSet<>();
        List<UploadHistory> uploadHistories = new ArrayList<>();
        // The formatter keys points by local calendar day, so each distinct day in the batch
        // yields one upload entry.
        SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormat.getInstance();
        simpleDateFormat.applyPattern("yyyy-MM-dd");


        int loopCount = results.length() / 8;
        RecordBean currentRecord;
        List<RecordBean> tripList = new ArrayList<>();
        //0无启动点 1有启动点 2是停火点
        int startState = 0;
        long currentStartTime = 0;

        //电压点时间间隔为2分钟
        for (int i = 0; i < loopCount; i++) {
            // Index i walks from the end of the string backwards. With loopCount 3 and endTime T,
            // i=0 reads characters 16 to 24 at time T minus 4 minutes, and i=2 reads characters 0
            // to 8 at time T, so points are processed oldest first.
            String btPoint = results.substring((loopCount - i - 1) * 8, (loopCount - i) * 8);
            HistoricalVoltage voltage = new HistoricalVoltage();
            voltage.type = parseHex(btPoint.substring(7, 8));
            voltage.time = endTime - ((loopCount - 1 - i) * 2L * 1000 * 60);//根据结束时间+2分钟倒推每个电压点的时间
            // For example "4d8" is 1240 in hex, which gives 12.40 volts.
            voltage.voltage = parseHex(btPoint.substring(0, 3)) / 100f;

            if (voltage.type == 2) { //启动点
                //0无启动点 2是停火点
                if (startState == 0 || startState == 2) {
                    currentStartTime = voltage.time;
                    startState = 1;
                }
                LogUtils.i("启动点:" + btPoint + " 时间:" + TimeFormats.formatIsoDateTimeSeconds(voltage.time));
            } else if (voltage.type == 3) {
                LogUtils.i("熄火点:" + btPoint + " 时间:" + TimeFormats.formatIsoDateTimeSeconds(voltage.time));
                // A stall before any start in this batch means the trip began earlier, so its
                // start is taken from the latest stored point for this device. That query runs
                // before saveAll below, so it sees only earlier batches. If nothing is stored it
                // returns -1 and no trip is recorded.
                if (startState == 0) {
                    long historyEndTime = HistoricalVoltageDao.getInstance().queryLatestTime(mac);
                    if (historyEndTime != -1) {
                        currentRecord = new RecordBean();
                        currentRecord.startTime = historyEndTime;
                        currentRecord.stallTime = voltage.time;
                        // Drive time is whole minutes, truncated: a 30.5-minute span gives 30.
                        currentRecord.driveTime = (int) ((currentRecord.stallTime - currentRecord.startTime) / 60000);
                        currentRecord.mac = mac;
                        tripList.add(currentRecord);
                    }
                    startState = 2;
                } else if (startState == 1) {
                    currentRecord = new RecordBean();
                    currentRecord.startTime = currentStartTime;
                    currentRecord.stallTime = voltage.time;
                    currentRecord.driveTime = (int) ((currentRecord.stallTime - currentRecord.startTime) / 60000);
                    currentRecord.mac = mac;
                    tripList.add(currentRecord);
                    startState = 2;
                }
            }

            historicalVoltageList.add(voltage);
            dates.add(simpleDateFormat.format(new Date(voltage.time)));
        }

        // Storage and upload only happen when at least one point was parsed; an empty or
        // shorter-than-8 string skips both.
        if (dates.size() != 0) {
            uploadHistories.clear();
            for (Iterator<String> it = dates.iterator(); it.hasNext(); ) {
                uploadHistories.add(new UploadHistory(it.next(), false, mac));
            }
            UploadHistoryDao.getInstance().insertList(uploadHistories);
            HistoricalVoltageDao.getInstance().saveAll(mac, historicalVoltageList);
            LogUtils.i("BleUtils 历史条数:" + uploadHistories.size());
            // The same list is handed to the chained uploader, which removes entries from it as
            // each day succeeds.
            uploadHistory(uploadHistories, BatteryInfoStore.getInstance().getProductName(mac));
        }

        if (tripList.size() > 0) {
            RecordDao.getInstance().saveAll(mac, tripList);
            EventBus.getDefault().post(new BMMessage<>(20016));
            LogUtils.i("BleUtils 行程条数:" + tripList.size());
            // Trips go up one after another; a failed request stops the chain and leaves the rest
            // marked not uploaded.
            uploadTrips(tripList);
        }
        EventBus.getDefault().post(new BMMessage<>(20014));
        LogUtils.i("解析历史电压数据结束-------");
        EventBus.getDefault().post(new BMMessage<>(20029));

        if (tripPending) {
            tripPending = false;
            // A pending trip runs from the newest stored point, which now includes this batch, to
            // the present moment.
            long startTime = HistoricalVoltageDao.getInstance().queryLatestTime(mac);
            if (startTime != -1) {
                //生成一个行程
                RecordBean newRecord = new RecordBean();
                newRecord.startTime = startTime;
                // Now is floored to a multiple of 6 seconds, and an even minute is pushed forward
                // one minute, so the stall always falls in an odd minute. For example 10:14:33.5
                // becomes 10:14:30, then 10:15:30.
                long currentTime = System.currentTimeMillis() / 6000 * 6000;
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(currentTime);
                if (calendar.get(Calendar.MINUTE) % 2 == 0) {
                    calendar.add(Calendar.MINUTE, 1);
                }
                newRecord.stallTime = calendar.getTimeInMillis();
                newRecord.driveTime = (int) ((newRecord.stallTime - newRecord.startTime) / 60000);
                newRecord.mac = mac;
                // A stall not after the start, for example when the latest point is already in the
                // future of the adjusted clock, is dropped and not saved.
                if (newRecord.stallTime > newRecord.startTime) {
                    RecordDao.getInstance().save(mac, newRecord);
                    uploadTrip(newRecord);
                }
            }
        } else {
            // Any earlier pending ignition timer is cancelled first, so back-to-back history
            // replies send the ignition command only once.
            if (hitTimer != null && !hitTimer.isDisposed()) {
                hitTimer.dispose();
            }
            // The 10 ms delay puts the send after this method returns. The callback runs on the
            // main thread, so sendCommand hands the actual write to a new thread.
            hitTimer = Observable.timer(10, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) {
                    LogUtils.i("发送打火指令给硬件-------");
                    sendCommand(BleCommand.IGNITION);
                    if (hitTimer != null) {
                        hitTimer.dispose();
                        hitTimer = null;
                    }
                }
            });
        }

    }

    /**
     * Parses a crank test reply laid out as hex characters: 4 to 8 a duration count, 8 to 11 the
     * voltage in hundredths, 11 the status, then 3-character sampled voltages up to the "fffefe"
     * marker. The string must contain that marker at or after index 12. It also needs a current
     * device for the MAC.
     */
    public static void handleCrankData(String results) {
        CrankTestResultBean crankResult = new CrankTestResultBean();
        int duration = parseHex(results.substring(4, 8));
        crankResult.voltage = parseHex(results.substring(8, 11)) / 100f;
        //电池状态
        crankResult.status = parseHex(results.substring(11, 12));
        crankResult.mac = BleService.currentDevice.mac;

        // With duration 2, voltageTimeB 30 and voltageTimeC 50 the offset is 240 - 50 + 30 = 220
        // seconds, so the test is dated 220 seconds before now.
        int offsetSecond = crankOffsetSeconds(duration, voltageTimeB, voltageTimeC);
        if (offsetSecond < 0) offsetSecond = 0;
        crankResult.testTime = System.currentTimeMillis() - (offsetSecond * 1000);

        crankResult.voltageList = new ArrayList<>();
        // Only whole 3-character groups are read; a trailing partial group before the marker is
        // dropped.
        String hex = results.substring(12, results.indexOf("fffefe"));
        for (int i = 0; i < hex.length() / 3; i++) {
            crankResult.voltageList.add(parseHex(hex.substring(i * 3, (i + 1) * 3)) / 100f);
        }
        if (com.blankj.utilcode.util.AppUtils.isAppDebug()) {
            ToastUtils.showShort(new Gson().toJson(crankResult));
        }
        // The row is saved before the upload so onCrankUploaded can find it by MAC and test time
        // and flag it.
        CrankTestDao.getInstance().save(BleService.currentDevice.mac, crankResult.testTime, crankResult);
        uploadCrankTest(crankResult);
        EventBus.getDefault().post(new BMMessage<>(20002, true));

        //启动异常
        if (crankResult.status == 2) {
            long time = System.currentTimeMillis();
            PrefsHelper prefs = PrefsHelper.getInstance();
            boolean notifyOn = prefs.getBoolean("abnormal_notify_on", true);
            long lastNotifyTime = prefs.getLong("abnormal_notify_time", 0);
            long frequencyInMillis = (long) (Float.parseFloat(MyApp.getInstance().getResources().getStringArray(R.array.IntervalTime)[prefs.getInt("abnormal_notify_frequency", 2)]) * 60 * 60 * 1000);
            if (notifyOn && (time - lastNotifyTime) > frequencyInMillis) {
                notifyAbnormalVoltage(crankResult.mac, crankResult.voltage, time);
            }
        }
    }

    /**
     * Each duration unit counts 120 seconds, corrected by the difference of the two timing values.
     * If either value exceeds 120 the correction is skipped: duration 3 then gives 360 seconds.
     */
    private static int crankOffsetSeconds(int duration, int baseA, int baseB) {
        if (baseB > 120 || baseA > 120)
            return duration * 120;
        return (duration * 120) - baseB + baseA;
    }

    /**
     * 充电检测
     *
     * @param results
     */
    public static void handleChargeData(String results) {
        // A reply starting with "fefefe" carries no result; the same event code is posted with the
        // number 302 instead of a result bean, so listeners must check the payload type.
        if (results.startsWith("fefefe")) {
            EventBus.getDefault().post(new BMMessage<>(20003, 302));
        } else {
            ChargeTestResultBean chargeResult = new ChargeTestResultBean();
            // Hex layout: characters 2 to 4 are the status, 4 to 7 the idle voltage and 7 to 10
            // the high voltage, both in hundredths.
            chargeResult.status = parseHex(results.substring(2, 4));
            chargeResult.testTime = System.currentTimeMillis();
            chargeResult.idleVolt = parseHex(results.substring(4, 7)) / 100f;
            chargeResult.highVolt = parseHex(results.substring(7, 10)) / 100f;
            chargeResult.mac = BleService.currentDevice.mac;
            ChargeTestDao.getInstance().save(chargeResult.mac, chargeResult.testTime, chargeResult);
            EventBus.getDefault().post(new BMMessage<>(20003, chargeResult));
            uploadChargeTest(chargeResult);
        }
    }

    /**
     * Any failure, including no connected device, is caught and only printed, so callers get no
     * signal that the mode did not change.
     */
    public static void setNotifyMode(boolean enable) {
        try {
            BleService.currentDevice.bleBluetooth.setNotifyEnabled(enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendStartCommand() {
        sendCommand(BleCommand.START);
    }

    public static void sendStopCommand() {
        sendCommand(BleCommand.STOP);
    }

    /**
     * Both low-power levels share notification id 3, so a newer alert replaces the older one.
     */
    public static void notifyLowPower(String mac, int batteryPower) {
        Context context = MyApp.getInstance();
        String deviceName = BatteryInfoStore.getInstance().getDeviceName(mac);
        showNotification(context.getString(R.string.battery_low_power), context.getString(R.string.battery_low_power_pattern, deviceName, batteryPower + "%"), 3);
    }

    /**
     * Status 2 or 3 uses the pattern without a state label, and status 1 adds the first
     * BatteryVoltState entry. Any other status returns before the saved time is updated, so the
     * next qualifying reading tries again.
     */
    public static void notifyDailyVoltage(String mac, int powerValue, int status, long time) {
        Context context = MyApp.getInstance();
        String[] array = context.getResources().getStringArray(R.array.BatteryVoltState);
        String deviceName = BatteryInfoStore.getInstance().getDeviceName(mac);
        String detail;
        if (status == 2 || status == 3) {
            detail = context.getString(R.string.daily_notify_pattern2, deviceName, powerValue + "%");
        } else if (status == 1) {
            detail = context.getString(R.string.daily_notify_pattern, deviceName, powerValue + "%", array[0]);
        } else {
            LogUtils.i("sendDailyNotify return , voltageState:" + status);
            return;
        }
        PrefsHelper.getInstance().put("daily_notify_time", time);
        showNotification(context.getString(R.string.daily_notify_title), detail, 1);
    }

    /**
     * Colons are stripped from the MAC before formatting; this notice uses id 4.
     */
    public static void notifyMacEvent(String mac, Context context) {
        showNotification(context.getString(R.string.app_label), context.getString(R.string.connect_summary, mac.replaceAll(":", "")), 4);

    }

    /**
     * Voltages above 18 or below 6 are ignored without touching the saved time, so a later valid
     * reading can still alert within the same interval.
     */
    public static void notifyAbnormalVoltage(String mac, float voltage, long time) {
        Context context = MyApp.getInstance();
        if (voltage > 18f || voltage < 6f) {
            LogUtils.i("crankVoltage:" + voltage + "  > 18f ||  < 6f return");
            return;
        }
        PrefsHelper.getInstance().put("abnormal_notify_time", time);
        String deviceName = BatteryInfoStore.getInstance().getDeviceName(mac);

        showNotification(context.getString(R.string.abnormal_notify_title), context.getString(R.string.abnormal_notify_summary, deviceName, voltage), 2);
    }

    public static void notifyWarning(String mac) {
        Context context = MyApp.getInstance();
        String deviceName = BatteryInfoStore.getInstance().getDeviceName(mac);
        showNotification(context.getString(R.string.app_label), context.getString(R.string.user_start_summary, deviceName), 5);

    }

    public static void showAppNotice() {
        Context context = MyApp.getInstance();
        // Id 102 keeps this notice separate from the battery alerts, which use ids 1 to 5.
        showNotification(context.getString(R.string.app_name), context.getString(R.string.notify_keep_alive_summary), 102);

    }

    /**
     * Builds an expanded-text notification that opens the app when tapped and dismisses itself.
     * Posting again with the same id replaces the earlier one.
     */
    private static void showNotification(String title, String content, int id) {
        Context context = MyApp.getInstance();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(content);
        builder.setContentTitle(title).setContentIntent(AppUtils.createContentPendingIntent(context)).setSmallIcon(R.drawable.app_icon) /*小图标 */.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_logo)).setTicker(title).setShowWhen(true).setStyle(bigTextStyle).setAutoCancel(true).setContentText(content);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // On Android 8 and later a notification needs a channel; the channel id is the package
            // name plus ".notify", so every call targets the same high-importance channel.
            NotificationChannel channel = new NotificationChannel(com.blankj.utilcode.util.AppUtils.getAppPackageName() + ".notify", context.getString(R.string.app_label), NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
            builder.setChannelId(com.blankj.utilcode.util.AppUtils.getAppPackageName() + ".notify");
        }
        builder.setColor(context.getResources().getColor(R.color.colorPrimary));
        // If the system service is unavailable nothing is shown and no error is raised.
        if (notificationManager != null)
            notificationManager.notify(id, builder.build());

    }

    /**
     * 解析十六进制字符串
     *
     * @param value 十六进制字符串
     * @return
     */
    public static int parseHex(String value) {
        // Throws NumberFormatException on any non-hex character or an empty string; for example
        // "ff" gives 255.
        return Integer.valueOf(value, 16);
    }

    public static void saveLastMac(String mac) {
        PrefsHelper.getInstance().put("last_mac_address", mac);
    }

    public static String getLastMac() {
        // Returns an empty string when no MAC has been saved.
        return PrefsHelper.getInstance().getString("last_mac_address", "");
    }

    /**
     * 单点设置(0-10)
     *
     * @param point          0-10
     * @param selectedVoltage
     */
    public static void sendVoltageThreshold(int point, float selectedVoltage) {
        // Point 0 to 10 maps to header byte 10 minus point, so point 3 gives 0x07. Any other point
        // leaves the byte 0, the same as point 10.
        byte[] header = new byte[3];
        header[0] = (byte) 0xe9;
        header[1] = 0x02;
        switch (point) {
            case 0:
                header[2] = 0x0a;
                break;
            case 1:
                header[2] = 0x09;
                break;
            case 2:
                header[2] = 0x08;
                break;
            case 3:
                header[2] = 0x07;
                break;
            case 4:
                header[2] = 0x06;
                break;
            case 5:
                header[2] = 0x05;
                break;
            case 6:
                header[2] = 0x04;
                break;
            case 7:
                header[2] = 0x03;
                break;
            case 8:
                header[2] = 0x02;
                break;
            case 9:
                header[2] = 0x01;
                break;
            case 10:
                header[2] = 0x00;
                break;
        }
        // The voltage is scaled to hundredths and truncated to an int, so 12.5 becomes 1250. The
        // number of voltage bytes follows the length of its hex form, so the command length
        // varies.
        byte[] voltage = ConvertUtils.hexString2Bytes(ConvertUtils.int2HexString((int) (selectedVoltage * 100)));
        byte[] command = Arrays.copyOf(header, header.length + voltage.length);
        System.arraycopy(voltage, 0, command, header.length, voltage.length);
        sendCommand(command);
    }

    /**
     * 模式设置
     */
    public static void sendModeCommand(int mode, int index) {
        // Modes 2 and 3 are explicit and every other mode is sent as mode 1 with a zero last byte.
        // In mode 3, an index outside 0 to 2 leaves the last byte 0, the same as index 0.
        byte[] command = new byte[4];
        command[0] = (byte) 0xe8;
        command[1] = 0x02;
        switch (mode) {
            default:
                command[2] = 0x01;
                command[3] = 0x00;
                break;
            case 2:
                command[2] = 0x02;
                command[3] = 0x00;
                break;
            case 3:
                command[2] = 0x03;
                switch (index) {
                    case 0:
                        command[3] = 0x00;
                        break;
                    case 1:
                        command[3] = 0x01;
                        break;
                    case 2:
                        command[3] = 0x02;
                        break;
                }
        }
        sendCommand(command);
    }

    /**
     * All normal commands go through the encrypted write path and never block the main thread.
     */
    public static void sendCommand(byte[] command) {
        sendCommandAsync(command);
    }

    static boolean sendCommandSync(byte[] command) {
        return sendRawCommand(command);
    }

    /**
     * Unlike sendCommand, this writes the bytes unencrypted on the calling thread and reports
     * failures, such as no connected device, as false.
     */
    public static boolean sendCommandSafe(byte[] command) {
        boolean result = false;
        try {
            result = BleService.currentDevice.bleBluetooth.writeRaw(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The JSON is RSA-encrypted with the client_id string resource and wrapped in a base body.
     * Times go to the server in seconds, and colons are stripped from the MAC.
     */
    private static void uploadChargeTest(ChargeTestResultBean bean) {
        String jsonData = new ChargeBody(
                bean.mac.replaceAll(":", ""),
                bean.idleVolt,
                bean.highVolt,
                bean.testTime / 1000,
                bean.status)
                .toString();
        String encryptedData = RsaCrypto.encryptRsa(jsonData, MyApp.getInstance().getString(R.string.client_id));
        requestBody("https://api.monitor.example/api/v2/chargingTest/upload", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new BaseBody(encryptedData).toString()), result -> onChargeUploaded(bean, result));
    }

    private static void onChargeUploaded(ChargeTestResultBean bean, String result) {
        // The row is found by MAC and the millisecond test time as text, the same values used when
        // it was saved.
        ChargeTestDao.getInstance().updateUpload(bean.mac, "" + bean.testTime, true);
        LogUtils.i("BleUtils 充电数据上传成功");
    }

    /**
     * Only the summary fields are encrypted; the sampled voltage list travels as plain JSON beside
     * it in the chart body.
     */
    private static void uploadCrankTest(CrankTestResultBean bean) {
        Gson gson = new Gson();
        String rawList = gson.toJson(bean.voltageList);
        final String jsonData = new CrankBody(
                bean.mac.replaceAll(":", ""),
                bean.voltage,
                bean.testTime / 1000,
                bean.status)
                .toString();
        final String encryptedData = RsaCrypto.encryptRsa(jsonData, MyApp.getInstance().getString(R.string.client_id));
        requestBody("https://api.monitor.example/api/v2/crankingTest/upload", RequestBody.create(MediaType
                .parse("application/json; charset=utf-8"), new ChartBody(encryptedData, rawList).toString()), result -> onCrankUploaded(bean, result));
    }

    private static void onCrankUploaded(CrankTestResultBean bean, String result) {
        CrankTestDao.getInstance().updateUpload(bean.mac, "" + bean.testTime, true);
        LogUtils.i("BleUtils 启动数据上传成功");
    }

    /**
     * Uploads the first day in the list; its success callback removes it and calls this again, so
     * days go up one at a time until the list is empty or a request fails. The day is marked low
     * (0) if any point is under 12.8 volts for the named lithium product, or under 12.0 volts
     * otherwise.
     */
    public static void uploadHistory(List<UploadHistory> list,String productName) {
        if (list == null || list.size() == 0) return;
        UploadHistory uploadHistory = list.get(0);
        List<HistoricalVoltage> voltageList = uploadHistory.getList();
        boolean hasLowVoltage = false;
        //是否是锂电池
        boolean liFlag = !TextUtils.isEmpty(productName) && productName.equals("Li Battery Monitor");
        if (voltageList != null && voltageList.size() > 0) {
            for (HistoricalVoltage voltage : voltageList) {
                // Point times are converted to seconds in place on the objects returned by
                // getList, before they are serialized.
                voltage.time = voltage.time / 1000;
                if (!hasLowVoltage) {
                    if (liFlag){
                        if (voltage.voltage < 12.8f)
                            hasLowVoltage = true;
                    }else {
                        if (voltage.voltage < 12.0f)
                            hasLowVoltage = true;
                    }

                }
            }
        }
        // Only fields marked with Gson's Expose annotation go into the plain voltage list.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String rawList = gson.toJson(voltageList);
        final String jsonData = new HistoryBody(
                uploadHistory.getMac().replaceAll(":", ""),
                uploadHistory.getRecordDateCN(),
                hasLowVoltage ? 0 : 1
        ).toString();
        final String encryptedData = RsaCrypto.encryptRsa(jsonData, MyApp.getInstance().getString(R.string.client_id));
        requestBody("https://api.monitor.example/api/v2/history/upload", RequestBody.create(MediaType
                .parse("application/json; charset=utf-8"), new ChartBody(encryptedData, rawList).toString()), result -> onHistoryUploaded(uploadHistory, list, productName, result));
    }

    private static void onHistoryUploaded(UploadHistory uploadHistory, List<UploadHistory> list, String productName, String result) {
        // The stored entry is marked uploaded before the next day is sent, so a later failure only
        // leaves the remaining days pending.
        uploadHistory.setUploadStatus(true);
        UploadHistoryDao.getInstance().update(uploadHistory);
        list.remove(uploadHistory);
        LogUtils.i("BleUtils 历史数据上传成功，继续上传下一个 剩余条数:" + list.size());
        uploadHistory(list,productName);
    }

    /**
     * Sends one trip built by the pending-trip path. Its stored row is keyed by MAC and start
     * time, so the success callback flags it with the same key.
     */
    private static void uploadTrip(RecordBean recordBean) {
        TripBody body = new TripBody(recordBean.mac.replaceAll(":", ""), recordBean.startTime / 1000, recordBean.stallTime / 1000);
        String jsonData = body.toString();
        final String encryptedData = RsaCrypto.encryptRsa(jsonData, MyApp.getInstance().getString(R.string.client_id));
        requestBody("https://api.monitor.example/api/v2/trip/upload", RequestBody.create(MediaType
                .parse("application/json; charset=utf-8"), new BaseBody(encryptedData).toString()), result -> onSingleTripUploaded(recordBean, result));
    }

    private static void onSingleTripUploaded(RecordBean recordBean, String result) {
        RecordDao.getInstance().updateUpload(recordBean.mac, "" + recordBean.startTime, true);
        LogUtils.i("BleUtils 行程数据上传成功");
    }

    /**
     * Sends the first trip; onTripUploaded removes it and recurses, so trips are uploaded strictly
     * in list order.
     */
    private static void uploadTrips(List<RecordBean> recordBeans) {
        if (recordBeans == null || recordBeans.size() == 0) return;
        RecordBean recordBean = recordBeans.get(0);
        TripBody body = new TripBody(recordBean.mac.replaceAll(":", ""), recordBean.startTime / 1000, recordBean.stallTime / 1000);
        String jsonData = body.toString();
        final String encryptedData = RsaCrypto.encryptRsa(jsonData, MyApp.getInstance().getString(R.string.client_id));
        requestBody("https://api.monitor.example/api/v2/trip/upload", RequestBody.create(MediaType
                .parse("application/json; charset=utf-8"), new BaseBody(encryptedData).toString()), result -> onTripUploaded(recordBean, recordBeans, result));
    }

    private static void onTripUploaded(RecordBean recordBean, List<RecordBean> recordBeans, String result) {
        RecordDao.getInstance().updateUpload(recordBean.mac, "" + recordBean.startTime, true);
        recordBeans.remove(recordBean);
        LogUtils.i("BleUtils 行程数据上传成功，继续上传下一个 剩余条数:" + recordBeans.size());
        uploadTrips(recordBeans);
    }

    /**
     * Posts with the app's headers and converts the reply to a string. Subscribing and observing
     * on the io scheduler means callbacks run off the main thread. Errors are only logged, so
     * failed items stay marked not uploaded.
     */
    private static void requestBody(String url, RequestBody body, Consumer<String> consumer) {
        if (disposables == null) disposables = new CompositeDisposable();
        PostRequest<String> request = OkGo.<String>post(url)
                .upRequestBody(body)
                .headers(AppUtils.buildHeaders())
                .converter(new StringConverter());
        Disposable disposable = request.adapt(new RxJavaCallAdapter<String>()).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(consumer, t -> logPostError(t));
        disposables.add(disposable);
    }

    private static void logPostError(Throwable throwable) {
        LogUtils.i("BleUtils sendPostNet onError:" + throwable.getMessage());
    }

    /**
     * Called on the main thread, each command gets its own new thread, so two quick calls from the
     * main thread are not ordered against each other. From any other thread the write runs inline.
     */
    private static void sendCommandAsync(final byte[] command) {
        boolean isMainThread = Thread.currentThread() == Looper.getMainLooper().getThread();
        if (isMainThread) {
            new Thread(() -> sendCommandSync(command)).start();
        } else {
            sendRawCommand(command);
        }
    }

    /**
     * Returns false without writing when there is no current device or link, or the command is
     * null. The log shows the bytes before encryption.
     */
    private static boolean sendRawCommand(byte[] command) {
        boolean result = false;
        if (BleService.currentDevice != null && command != null && BleService.currentDevice.bleBluetooth != null) {
            result = BleService.currentDevice.bleBluetooth.writeEncrypted(command);
            LogUtils.i("sendCommand 加密前:" + bytesToHex(command) + " 发送结果:" + result);
        }
        return result;
    }

    /**
     * Clearing disposes every in-flight upload, so their success callbacks will not mark rows
     * uploaded. The next upload creates a fresh container.
     */
    public static void clearDisposables() {
        if (disposables != null) {
            disposables.clear();
            disposables = null;
        }
    }

    /**
     * Big-endian: 0x01020304 gives {1, 2, 3, 4}; the unsigned shift keeps negative values
     * byte-exact.
     */
    public static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            int offset = (bytes.length - 1 - i) * 8;
            bytes[i] = (byte) (value >>> offset);
        }
        return bytes;
    }

    /**
     * Returns null for a null or empty array; otherwise two lower-case hex digits per byte, so
     * {0x0a, (byte) 0xff} gives "0aff".
     */
    public static String bytesToHex(byte[] bytes) {
        String result = null;
        String hex;
        int b;
        if (bytes != null && bytes.length > 0) {
            StringBuilder stringBuilder = new StringBuilder("");
            for (byte aByte : bytes) {
                b = 0xFF & aByte;
                hex = Integer.toHexString(b);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }

                stringBuilder.append(hex);
            }
            result = stringBuilder.toString().trim();
        }
        return result;
    }

    /**
     * Package-level access to the ignition timer so other code in this package can inspect or
     * replace it.
     */
    static Disposable getHitTimer() {
        return hitTimer;
    }

    static void setHitTimer(Disposable hitTimer) {
        BleUtils.hitTimer = hitTimer;
    }
}
