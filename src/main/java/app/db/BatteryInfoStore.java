package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dc.battery.monitor2_ancel.bean.BatteryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton store over battery_info: one Java-serialized BatteryInfo per mac.
 */
public class BatteryInfoStore {

    public static BatteryInfoStore getInstance() {
        return InstanceHolder.get();
    }

    private static class InstanceHolder {
        private static BatteryInfoStore INSTANCE = new BatteryInfoStore();

        static BatteryInfoStore get() {
            return INSTANCE;
        }
    }

    /**
     * The stored info of mac, or null when there is none.
     */
    public BatteryInfo getBatteryInfo(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        try (Cursor c = DatabaseHelper.getInstance().getDatabase().query("battery_info", new String[]{"data"},
                "mac = ?", new String[]{mac}, null, null, null)) {
            if (c.moveToFirst()) {
                return (BatteryInfo) DatabaseHelper.fromBytes(c.getBlob(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Every stored device, oldest row first. A save that replaces a device's info moves it to the
     * end.
     */
    public List<BatteryInfo> getAll() {
        List<BatteryInfo> list = new ArrayList<>();
        try (Cursor c = DatabaseHelper.getInstance().getDatabase().query("battery_info", new String[]{"data"},
                null, null, null, null, "rowid ASC")) {
            while (c.moveToNext()) {
                BatteryInfo info = (BatteryInfo) DatabaseHelper.fromBytes(c.getBlob(0));
                if (info != null) {
                    list.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Stores info under mac. With isNew the row is only created, so an existing device is never
     * overwritten by a blank one; otherwise the stored info is replaced.
     */
    public void save(String mac, BatteryInfo info, boolean isNew) {
        if (TextUtils.isEmpty(mac) || info == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("mac", mac);
            values.put("data", DatabaseHelper.toBytes(info));
            DatabaseHelper.getInstance().getDatabase().insertWithOnConflict("battery_info", null, values,
                    isNew ? SQLiteDatabase.CONFLICT_IGNORE : SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean exists(String mac) {
        return getBatteryInfo(mac) != null;
    }

    public void delete(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return;
        }
        DatabaseHelper.getInstance().getDatabase().delete("battery_info", "mac = ?", new String[]{mac});
    }

    /**
     * The name shown to the user: the battery name the user gave, else the mac without colons.
     */
    public String getDeviceName(String mac) {
        BatteryInfo info = getBatteryInfo(mac);
        if (info != null && !TextUtils.isEmpty(info.batteryName)) {
            return info.batteryName;
        }
        return mac == null ? "" : mac.replaceAll(":", "");
    }

    /**
     * The advertised BLE name of the device (e.g. "Li Battery Monitor"), or null when unknown.
     */
    public String getProductName(String mac) {
        BatteryInfo info = getBatteryInfo(mac);
        return info == null ? null : info.bleName;
    }
}
