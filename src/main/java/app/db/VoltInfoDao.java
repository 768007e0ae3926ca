/*
 * Stores a per-day abnormality code for each device in the table his_volt_info. Each row holds the
 * mac, a month value in time, a day number and an abnormal code. saveAll inserts a list in a
 * single transaction. queryDailyMap reads one month for one mac back into a map keyed by a
 * month-day string, with a one-element AbnormalItem list per day.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import model.AbnormalItem;

import com.dc.battery.monitor2_ancel.bean.HisVoltInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VoltInfoDao {

    public static VoltInfoDao getInstance() {
        return InstanceHolder.get();
    }

    private static class InstanceHolder {
        private static VoltInfoDao INSTANCE = new VoltInfoDao();

        static VoltInfoDao get() {
            return INSTANCE;
        }
    }

    //Volt Info数据
    public HashMap<String, List<AbnormalItem>> queryDailyMap(String month, String mac) {
        // A null or empty month or mac gives null, and a month with no rows gives an empty map.
        if (TextUtils.isEmpty(month) || TextUtils.isEmpty(mac)) {
            return null;
        }
        HashMap<String, List<AbnormalItem>> map = new HashMap<>();

        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        // time is matched exactly against month, so month must be written in the same form that
        // HisVoltInfo.time had when saved.
        String selection = "mac =? and time =?";
        String[] selectionArgs = new String[]{mac, month};

        Cursor c = db.query("his_volt_info",
                null,
                selection,
                selectionArgs,
                null,
                null,
                null);
        try {
            if (c != null) {
                while (c.moveToNext()) {
                    int day = c.getInt(c.getColumnIndexOrThrow("day"));
                    int abnormal = c.getInt(c.getColumnIndexOrThrow("abnormal"));
                    String hisTime = "";
                    // The day is zero-padded so keys are always two digits: month "X" with day 7
                    // gives "X-07", and with day 12 gives "X-12".
                    if (day < 10) {
                        hisTime = month + "-0" + day;
                    } else {
                        hisTime = month + "-" + day;
                    }
                    List<AbnormalItem> abnormalItemList = new ArrayList<>(1);
                    abnormalItemList.add(new AbnormalItem(abnormal));
                    // put replaces any earlier entry, so when two rows share a day, the row read
                    // last decides that day's abnormal value.
                    map.put(hisTime, abnormalItemList);
                }
                c.close();
            }
        } catch (Exception e) {
            // A cursor error is printed, and the entries built so far are returned.
            e.printStackTrace();
        }
        return map;
    }

    /**
     * This method is static, so it is called without getInstance. It uses plain insert, so a row
     * that clashes on a unique constraint returns -1 instead of overwriting.
     */
    public static void saveAll(List<HisVoltInfo> infoList) {
        if (infoList == null || infoList.size() <= 0) {
            return;
        }
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        db.beginTransaction();
        boolean transactionSuccessful = true;
        for (int i = 0; i < infoList.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("mac", infoList.get(i).mac);
            values.put("time", infoList.get(i).time);
            values.put("day", infoList.get(i).day);
            values.put("abnormal", infoList.get(i).abnormal);

            // 插入数据
            long newRowId = db.insert("his_volt_info", null, values);

            // 如果插入失败，退出事务
            if (newRowId < 0) {
                // A -1 from insert stops the loop. Without setTransactionSuccessful,
                // endTransaction rolls back the rows already inserted in this call.
                transactionSuccessful = false;
                break;
            }
        }
        // 如果没有失败，标记事务成功
        if (transactionSuccessful) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
    }
}
