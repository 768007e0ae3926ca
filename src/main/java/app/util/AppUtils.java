/*
 * Static helpers shared across the app: they build the foreground-service notification and its tap
 * intent, share an exported file, pick screen titles from device and test codes, sign outgoing
 * HTTP headers, check location, Bluetooth and running-service state, throttle repeated clicks, and
 * launch permission requests and the image picker. createNotification attaches the intent from
 * createContentPendingIntent. startBleService asks isServiceRunning before starting BleService.
 * openPictureSelector plugs in ImageCompressEngine and sets its language through
 * isNonChineseLanguage. The only mutable state is the last-click time used by isClickAllowed,
 * while buildHeaders and isNonChineseLanguage read stored values through PrefsHelper.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UriUtils;
import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.activity.MainActivity;
import com.dc.battery.monitor2_ancel.app.MyApp;
import com.dc.battery.monitor2_ancel.ble.BleService;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.utils.DateUtils;
import com.lzy.okgo.model.HttpHeaders;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import compress.CompressFilter;
import compress.CompressListener;
import compress.CompressRenameListener;
import compress.ImageCompressor;
import imageloader.ImageLoaderProvider;
import permission.PermissionBuilder;

public class AppUtils {
    /**
     * Wall-clock milliseconds of the last isClickAllowed call, shared by every caller in the
     * process; it starts at 0, so the first call is always allowed.
     */
    private static long lastClickTime;

    /**
     * Builds the notification for the BLE foreground service: tapping it opens MainActivity
     * through createContentPendingIntent, and it shows the service_notify text in expanded form at
     * minimum priority, which is what ranks it on versions before O.
     */
    public static Notification createNotification(Context context) {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentIntent(createContentPendingIntent(context)).setPriority(Notification.PRIORITY_MIN)
            .setSmallIcon(R.mipmap.ic_launch_service);
        builder.setStyle(new Notification.BigTextStyle().bigText(context.getString(R.string.service_notify)));
        builder.setColor(context.getResources().getColor(R.color.green));
        // From Android O a notification must name a channel; the id set on the builder below must
        // be the same package-name-plus-".Service" string created here, or the notification has no
        // matching channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int importance = NotificationManager.IMPORTANCE_MIN;
            NotificationChannel channel = new NotificationChannel(context.getPackageName() + ".Service", context.getString(R.string.bike_app_name),
                importance);
            channel.setShowBadge(false);
            channel.setBypassDnd(true);
            // Creating a channel whose id already exists does not add a second one, so calling
            // this method repeatedly is harmless.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            builder.setChannelId(context.getPackageName() + ".Service");
        }
        return builder.build();
    }

    /**
     * Opens the system chooser to send a file as an Excel stream; a null or missing file only
     * shows a short toast and nothing is sent.
     */
    public static void shareFile(Context context, File file) {
        if (file == null || !file.exists()) {
            ToastUtils.showShort("分享文件不存在");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, UriUtils.file2Uri(file));
        intent.setType("application/vnd.ms-excel");
        // NEW_TASK lets the chooser start from a non-Activity context, and the read-URI grant lets
        // the receiving app open the URI made by UriUtils.file2Uri.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Export"));
    }

    /**
     * Maps a test type code to its label: 2 gives the health-detection string, and every other
     * value, including 0 and negatives, gives the starting-detection string.
     */
    private static String getTypeName(int type) {
        String typeName;
        switch (type) {
            case 2:
                typeName = MyApp.getInstance().getString(R.string.battery_health_detection);
                break;
            default:
                typeName = MyApp.getInstance().getString(R.string.battery_starting_detection);
        }
        return typeName;
    }


    /**
     * Device class 2 gives the battery-info string. Class 3 gives the van string alone when
     * testType is negative, otherwise "van(label)" with the label from getTypeName, so testType 2
     * puts the health-detection label in the parentheses. Any other class compares name
     * case-insensitively with "Li Battery Monitor" to choose between the meter_900 and cycle_580
     * strings.
     */
    public static String getTitle(String name, int deviceClass, int testType) {
        String title;
        switch (deviceClass) {
            case 2:
                title = MyApp.getInstance().getString(R.string.battery_info);
                break;
            case 3:
                if (testType < 0) {
                    title = MyApp.getInstance().getString(R.string.van);
                } else {
                    title = String.format("%1$s(%2$s)", MyApp.getInstance().getString(R.string.van), getTypeName(testType));
                }
                break;
            default:
                title = MyApp.getInstance().getString("Li Battery Monitor".equalsIgnoreCase(name) ?
                    R.string.meter_900 : R.string.cycle_580);
        }
        return title;
    }

    /**
     * The sign is the MD5 of ssid, timestamp and the fixed key text concatenated in that order,
     * written as 32 lowercase hex digits because bytes2HexString is told not to use upper case.
     * ssid is the stored app_unique value, or empty when none was saved.
     */
    public static HttpHeaders buildHeaders() {
        String nonce = PrefsHelper.getInstance().getString("app_unique", "");
        // The same timestamp value, the wall-clock time in milliseconds, goes both into the
        // signed text and into x-timestamp.
        long timestamp = System.currentTimeMillis();
        String plain = nonce + timestamp + "YOUR_APP_KEY";
        String sign = ConvertUtils.bytes2HexString(com.blankj.utilcode.util.EncryptUtils.encryptMD5(plain.getBytes()), false);
        HttpHeaders headers = new HttpHeaders();
        headers.put("sign", sign);
        headers.put("x-timestamp", timestamp + "");
        headers.put("ssid", nonce);
        headers.put("osType", "1");
        // Whole hours of the default zone's current offset, daylight saving included: milliseconds
        // divided by 60, 60 and 1000 in integer division, so UTC+8 gives 28800000 → 8 and an
        // offset of +5:30 comes out as 5.
        headers.put("localZone", TimeZone.getDefault().getOffset(Calendar.getInstance().getTimeInMillis()) / 60 / 60 / 1000 + "");
        headers.put("lang", MyApp.getInstance().getString(R.string.lang_id));
        return headers;
    }

    /**
     * The activity intent behind the service notification; NEW_TASK is needed to launch from a
     * non-Activity context, and with RESET_TASK_IF_NEEDED the launch brings the app's task forward
     * as a launcher tap does.
     */
    public static PendingIntent createContentPendingIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // From Android S every PendingIntent must declare its mutability, so IMMUTABLE is used
        // there; earlier versions use UPDATE_CURRENT, which refreshes the extras of an existing
        // PendingIntent with request code 0 for the same intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_IMMUTABLE);
        }
        return PendingIntent.getActivity(context, 0,
            intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static boolean isContentUri(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return path.startsWith("content://");
    }

    /**
     * 当前设置的语言是否为中文以外的语言
     */
    public static boolean isNonChineseLanguage() {
        // Reads the stored language index (0 when never set), turns it into a Locale through
        // LanguageContextWrapper and compares its language code with "zh" exactly.
        return !LanguageContextWrapper.getLocale(PrefsHelper.getInstance().getInt("language",
            0)).getLanguage().equals("zh");
    }

    /**
     * Location counts as on when either the GPS or the network provider is enabled; a missing
     * LocationManager gives false.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return false;
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gpsEnabled || networkEnabled;
    }

    /**
     * 蓝牙是否开启
     */
    public static boolean isBluetoothEnabled() {
        // 获取蓝牙适配器
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 检查蓝牙适配器是否存在
        if (bluetoothAdapter == null) {
            return false;
        } else {
            // 检查蓝牙是否已启用
            return bluetoothAdapter.isEnabled();
        }
    }

    /**
     * Looks for a running service whose class name equals serviceClassName exactly;
     * Integer.MAX_VALUE lifts the limit on how many entries come back. From Android O this call
     * reports only the caller's own services, which covers checking BleService. serviceClassName
     * must not be null.
     */
    public static boolean isServiceRunning(Context context, String serviceClassName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) return false;
        List<ActivityManager.RunningServiceInfo> serviceInfos = activityManager.getRunningServices(Integer.MAX_VALUE);

        if (serviceInfos == null || serviceInfos.size() == 0) {
            return false;
        }

        for (ActivityManager.RunningServiceInfo rsi : serviceInfos) {
            if (serviceClassName.equals(rsi.service.getClassName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns false when less than 300 ms passed since the previous call. The time is updated on
     * every call, refused or not, so after a click at -1000 ms, calls at 0, 200, 450 and 800 ms
     * give true, false, false, true.
     */
    public static boolean isClickAllowed() {
        long currentTime = System.currentTimeMillis();
        long timeDifference = currentTime - lastClickTime;

        // 更新上次点击的时间戳
        lastClickTime = currentTime;

        // 如果两次点击的时间间隔小于300毫秒，认为是重复点击，禁止继续执行
        if (timeDifference < 300) {
            return false;
        }

        // 允许继续执行
        return true;
    }

    /**
     * Passes the permission list and request code to PermissionBuilder with its rationale,
     * go-to-settings and check-all options on; nothing is returned here.
     */
    public static void requestPermissions(Context context, int requestCode, List<String> permissions) {
        PermissionBuilder.getInstance().with(context).setRequestCode(requestCode).setPermissions(permissions)
            .setShowRationale(true).setGoToSettings(true).setCheckAll(true).request();
    }


    /**
     * Opens an image-only picker that reports its result to onResultCallbackListener. selectList
     * pre-marks earlier choices, and between one and maxSelectNum images must be chosen. Mode 1 is
     * used when exactly one may be picked, otherwise mode 2. GIFs are excluded, and chosen images
     * go through ImageCompressEngine.
     */
    public static void openPictureSelector(Activity activity, int maxSelectNum, List<LocalMedia> selectList,
                                           OnResultCallbackListener<LocalMedia> onResultCallbackListener) {
        PictureSelector.create(activity)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(ImageLoaderProvider.createEngine())
            .setCompressEngine(new ImageCompressEngine())
            .setLanguage(isNonChineseLanguage() ? 2 : 0)
            .isPageStrategy(false)
            .setRecyclerAnimationMode(-1)
            .isMaxSelectEnabledMask(true)
            .setMaxSelectNum(maxSelectNum)
            .setMinSelectNum(1)
            .setImageSpanCount(4)
            .isEmptyResultReturn(false)
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .setSelectionMode(maxSelectNum == 1 ? 1 : 2)
            .isDirectReturnSingle(true)
            .isPreviewImage(true)
            .isPreviewVideo(true)
            .isDisplayCamera(true)
            .isPreviewZoomEffect(true)
            .isCameraRotateImage(true)
            .isGif(false)
            .isOpenClickSound(false)
            .setSelectedData(selectList)
            .forResult(onResultCallbackListener);
    }

    /**
     * From Android S this needs BLUETOOTH_CONNECT: with it, the system enable dialog is launched
     * with request code 0, and true means only that the dialog was shown; without it nothing
     * happens and false is returned. Earlier versions call BluetoothAdapter.enable() directly and
     * return its result, or false when there is no adapter.
     */
    public static boolean enableBluetooth(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(MyApp.getInstance(),
                Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                com.blankj.utilcode.util.ActivityUtils.startActivityForResult(activity, new Intent(BluetoothAdapter.
                        ACTION_REQUEST_ENABLE),
                    0);
                return true;
            } else {
                return false;
            }
        } else {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                return bluetoothAdapter.enable();
            }
            return false;
        }
    }

    /**
     * 设置透明度，1.0f全显， 0.0f全透明
     */
    public static void setWindowAlpha(Activity activity, float alpha) {
        // A null activity is ignored; the changed attributes must be set back, since the window
        // picks up new layout parameters only through setAttributes.
        if (activity == null) return;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Starts BleService only when isServiceRunning doesn't find it; from Android O it is started
     * as a foreground service, which must then call startForeground promptly. Any exception, such
     * as the system refusing a start from the background, is logged and not passed on.
     */
    public static void startBleService(Context context) {
        try {
            boolean serviceRunning = isServiceRunning(context, BleService.class.getName());
            if (!serviceRunning) {
                Intent intent = new Intent(context, BleService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.blankj.utilcode.util.LogUtils.i("IBeacon not allow start foregroundService");
        }
    }

    /**
     * 压缩图片
     */
    private static class ImageCompressEngine implements CompressFileEngine {

        /**
         * Compresses the picker's URIs and reports each one to call under its source: the
         * compressed file's absolute path on success, null on error; when call is null the results
         * are dropped.
         */
        @Override
        public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
            ImageCompressor.with(context)
                .load(source)
                .ignoreBy(100)
                .setRenameListener(new CompressRenameListener() {
                    @Override
                    public String rename(String filePath) {
                        // Keeps the original extension, or uses .jpg when the path has no dot, so
                        // "a/b.png" becomes "CMP_" plus the generated name plus ".png".
                        int dotIndex = filePath.lastIndexOf(".");
                        String postfix = dotIndex != -1 ? filePath.substring(dotIndex) : ".jpg";
                        return DateUtils.getCreateFileName("CMP_") + postfix;
                    }
                })
                .filter(new CompressFilter() {
                    @Override
                    public boolean apply(String path) {
                        // A path is compressed when it has no GIF suffix, or when it is an image
                        // path that doesn't start with http.
                        return (PictureMimeType.isUrlHasImage(path) && !PictureMimeType.isHasHttp(path)) || !PictureMimeType.isUrlHasGif(path);
                    }
                }).setCompressListener(new CompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String source, File compressFile) {
                        if (call != null) {
                            call.onCallback(source, compressFile.getAbsolutePath());
                        }
                    }

                    @Override
                    public void onError(String source, Throwable e) {
                        if (call != null) {
                            call.onCallback(source, null);
                        }
                    }
                }).launch();
        }
    }

}
