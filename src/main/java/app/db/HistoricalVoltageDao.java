/*
 * Stores and reads voltage samples for each device in the table new_his_volt_table. Each row holds
 * the device mac, a yyyy-MM-dd day string strTime, the sample time in milliseconds as longTime,
 * and the whole HistoricalVoltage written with Java object serialization into the data blob.
 * saveAll writes a batch inside one transaction. Every query filters on mac plus longTime or
 * strTime, then turns each data blob back into an object with ObjectInputStream. queryByMonth
 * builds on queryByDay by calling it once for each day of the month, and all callers share one
 * instance through getInstance.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.util.TimeFormats;

import com.blankj.utilcode.util.LogUtils;
import com.dc.battery.monitor2_ancel.bean.HistoricalVoltage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;

public class HistoricalVoltageDao extends Observable {

    public static HistoricalVoltageDao getInstance() {
        return InstanceHolder.get();
    }

    /**
     * The class loader initialises this nested holder on the first getInstance call, so the single
     * instance is created lazily and only once, without explicit locking.
     */
    private static class InstanceHolder {
        private static HistoricalVoltageDao INSTANCE = new HistoricalVoltageDao();

        static HistoricalVoltageDao get() {
            return INSTANCE;
        }
    }

    //HistoricalVoltage数据
    public List<HistoricalVoltage> queryByMacAndTimeRange(long begin, long end, String mac) {
        // A null or empty mac returns null, but a valid mac with no matching rows returns an empty
        // list. begin and end are inclusive millisecond bounds on longTime.
        if (TextUtils.isEmpty(mac)) {
            return null;
        }

        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        String[] columns = new String[]{"data", "strTime"};
        String selection = "mac = ? and longTime >= ? and longTime<=?";
        String[] selectionArgs = new String[]{mac, String.valueOf(begin), String.valueOf(end)};

        // No ordering is requested, so the list follows whatever order SQLite returns the rows in.
        Cursor c = db.query("new_his_volt_table",
                columns,
                selection,
                selectionArgs,
                null,
                null,
                null);
        List<HistoricalVoltage> list = new ArrayList<>();
        if (c != null) {
            // 遍历每一项记录
            while (c.moveToNext()) {
                // 只取得data类型的数据，进行格式化
                int columnIndex = c.getColumnIndex("data");
                // getColumnIndex returns -1 instead of throwing, so a missing data column skips
                // the row rather than ending the loop.
                if (columnIndex == -1) {
                    continue;
                }
                byte[] buff = c.getBlob(columnIndex);
                ByteArrayInputStream bais = new ByteArrayInputStream(buff);
                try {
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    HistoricalVoltage historicalVoltage = (HistoricalVoltage) ois.readObject();
                    // Only samples with voltage from 6 to 20 inclusive are kept. A reading of 5 or
                    // 21 is dropped, while 6 and 20 are added.
                    if (historicalVoltage.voltage > 20 || historicalVoltage.voltage < 6) {
                        continue;
                    }
                    list.add(historicalVoltage);
                    ois.close();
                    bais.close();
                } catch (IOException | ClassNotFoundException e) {
                    // A blob that cannot be deserialized is printed and skipped, so one bad row
                    // does not empty the whole result.
                    e.printStackTrace();
                }
            }
            c.close();
        }
        return list;
    }

    //HistoricalVoltage数据
    public List<HistoricalVoltage> queryByMacAndTime(String mac, String day) {
        // Here day must equal strTime exactly, which saveAll writes as a "yyyy-MM-dd" day string.
        // An empty mac returns null.
        if (TextUtils.isEmpty(mac)) {
            return null;
        }

        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        String[] columns = new String[]{"data", "strTime"};
        String selection = "mac = ? and strTime= ?";
        String[] selectionArgs = new String[]{mac, day};

        // Unlike queryByDay, no sort order is given. Unlike the range query, no voltage filter is
        // applied, so every decodable row for that day is returned.
        Cursor c = db.query("new_his_volt_table",
                columns,
                selection,
                selectionArgs,
                null,
                null,
                null);
        List<HistoricalVoltage> list = new ArrayList<>();
        if (c != null) {
            // 遍历每一项记录
            while (c.moveToNext()) {
                // 只取得data类型的数据，进行格式化
                int columnIndex = c.getColumnIndex("data");
                if (columnIndex == -1) {
                    continue;
                }
                byte[] buff = c.getBlob(columnIndex);
                ByteArrayInputStream bais = new ByteArrayInputStream(buff);
                try {
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    HistoricalVoltage historicalVoltage = (HistoricalVoltage) ois.readObject();
                    list.add(historicalVoltage);
                    ois.close();
                    bais.close();
                } catch (IOException | ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            c.close();
        }
        return list;
    }

    /**
     * 查询该设备最新的一条电压记录
     */
    public HistoricalVoltage queryLatest(String mac) {
        // Only null is rejected here. An empty string still runs the query, and it matches nothing
        // that saveAll wrote, because saveAll refuses an empty mac.
        if (mac == null) {
            return null;
        }
        HistoricalVoltage historicalVoltage = null;

        String tableName = "new_his_volt_table";
        String[] columns = new String[]{"data"};
        String selection = "mac = ?";
        String[] selectionArgs = new String[]{mac};

        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        // Sorting by longTime descending puts the newest sample first, so only the first row is
        // read. Null is returned when there are no rows or when that row fails to deserialize.
        Cursor c = db.query(tableName,
                columns,
                selection,
                selectionArgs,
                null,
                null,
                "longTime DESC");
        if (c != null && c.moveToFirst()) {
            // 只取得data类型的数据，进行格式化
            int columnIndex = c.getColumnIndex("data");
            if (columnIndex != -1) {
                byte[] buff = c.getBlob(columnIndex);
                ByteArrayInputStream bais = new ByteArrayInputStream(buff);
                try {
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    historicalVoltage = (HistoricalVoltage) ois.readObject();
                    ois.close();
                    bais.close();
                } catch (IOException | ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        if (c != null) {
            c.close();
        }
        return historicalVoltage;
    }

    /**
     * 按时间倒序查找：先遇到type为2的记录则返回其时间，先遇到type为3的记录或无记录则返回-1
     */
    public long queryLatestTime(String mac) {
        // -1 is the result for a null mac, for no rows, and for a newest decisive record of type
        // 3.
        if (mac == null) {
            return -1;
        }
        long latestTime = -1;

        String tableName = "new_his_volt_table";
        String[] columns = new String[]{"data"};
        String selection = "mac = ?";
        String[] selectionArgs = new String[]{mac};

        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        Cursor c = db.query(tableName,
                columns,
                selection,
                selectionArgs,
                null,
                null,
                "longTime DESC");
        // 遍历每一项记录
        if (c != null) {
            // Rows are visited newest first. Records whose type is neither 2 nor 3, and rows that
            // fail to deserialize, are passed over and the walk goes on to the next older row.
            // Example: types 1, 1, 2 from newest return the third row's time, while types 1, 3, 2
            // return -1.
            while (c.moveToNext()) {
                // 只取得data类型的数据，进行格式化
                int columnIndex = c.getColumnIndex("data");
                if (columnIndex == -1) {
                    continue;
                }
                HistoricalVoltage historicalVoltage;
                byte[] buff = c.getBlob(columnIndex);
                ByteArrayInputStream bais = new ByteArrayInputStream(buff);
                try {
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    historicalVoltage = (HistoricalVoltage) ois.readObject();
                    if (historicalVoltage.type == 3) {
                        break;
                    } else if (historicalVoltage.type == 2) {
                        // The value comes from the object's time field, which saveAll also wrote
                        // into longTime for the same row.
                        latestTime = historicalVoltage.time;
                        break;
                    }
                    ois.close();
                    bais.close();
                } catch (IOException | ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            c.close();
        }
        return latestTime;
    }

    /**
     * 查询一天的数据，按时间升序排列
     */
    public List<HistoricalVoltage> queryByDay(String mac, String day) {
        // The list is created before the try, so any failure still returns an empty or partial
        // list rather than null.
        List<HistoricalVoltage> list = new ArrayList<>();
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
            String tableName = "new_his_volt_table";
            String selection = "mac =? and strTime =?";
            String[] selectionArgs = new String[]{mac, day};
            // Passing null as the column list fetches every column, though only data is decoded
            // below.
            Cursor c = db.query(tableName,
                    null,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    "longTime ASC");
            // Ascending longTime order gives the day's samples from earliest to latest, which is
            // the order queryByMonth passes on.
            if (c != null) {// 遍历每一项记录
                while (c.moveToNext()) {
                    // 只取得data类型的数据，进行格式化
                    int columnIndex = c.getColumnIndex("data");
                    if (columnIndex == -1) {
                        continue;
                    }
                    byte[] buff = c.getBlob(columnIndex);
                    ByteArrayInputStream bais = new ByteArrayInputStream(buff);
                    try {
                        ObjectInputStream ois = new ObjectInputStream(bais);
                        HistoricalVoltage historicalVoltage = (HistoricalVoltage) ois.readObject();
                        list.add(historicalVoltage);
                        ois.close();
                        bais.close();
                    } catch (IOException | ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            // An exception from the query or the cursor is logged, and the rows decoded before it
            // are still returned.
            LogUtils.i("HistoryDao queryByDay failed"+e.getMessage());
        }

        return list;
    }

    /**
     * @param month 该月内任一时刻的毫秒时间戳
     */
    public List<List<HistoricalVoltage>> queryByMonth(String mac, long month) {
        // Each element of the result is one day's list. Days without data are left out, so a
        // list's position in the outer list does not equal its day of the month.
        List<List<HistoricalVoltage>> list = new ArrayList<>();
        // 获取总天数
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(month);
        // getActualMaximum gives the real length of the month holding the timestamp (28, 29, 30 or
        // 31), so the loop never asks for a day that does not exist.
        int count = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // 按天查询结果
        for (int i = 1; i <= count; i++) {
            // Only the day field changes. The year and month come from the input timestamp, and
            // the formatted date must equal the strTime text that saveAll wrote for queryByDay to
            // find rows.
            calendar.set(Calendar.DAY_OF_MONTH, i);
            String day = TimeFormats.formatIsoDate(calendar.getTimeInMillis());
            // Each day is a separate query, so a 31-day month issues 31 database queries.
            List<HistoricalVoltage> dayList = queryByDay(mac, day);
            // 如果无数据，则忽略
            if (dayList.size() != 0) {
                list.add(dayList);
            }
        }
        return list;
    }

    public void saveAll(String mac, List<HistoricalVoltage> list) {
        // Nothing is written for an empty mac or for a null or empty list.
        if (TextUtils.isEmpty(mac) || list == null || list.size() == 0) {
            return;
        }
        // The yyyy-MM-dd pattern makes strTime the calendar day of each sample in the default time
        // zone. This is the text that queryByDay and queryByMacAndTime compare against.
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
        sdf.applyPattern("yyyy-MM-dd");
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        // All inserts share one transaction. They become visible together when endTransaction
        // commits, and all of them are discarded if setTransactionSuccessful was never reached.
        db.beginTransaction();
        boolean isSuccess = true;
        try {
            for (int i = 0; i < list.size(); i++) {
                // Each object gets its own ObjectOutputStream, so every blob carries its own
                // stream header and can be read alone by the ObjectInputStream in the queries.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(list.get(i));
                oos.flush();
                byte[] byteArray = baos.toByteArray();
                oos.close();
                baos.close();

                ContentValues values = new ContentValues();
                values.put("mac", mac);
                values.put("strTime", sdf.format(list.get(i).time));
                values.put("longTime", list.get(i).time);
                values.put("data", byteArray);
                // 逐项插入
                // replace overwrites any row that conflicts on a unique constraint. A return of -1
                // marks failure, which stops the loop and leaves the batch uncommitted.
                long newRowId = db.replace("new_his_volt_table", null, values);
                // 如果插入失败，不提交事务
                if (newRowId < 0) {
                    isSuccess = false;
                    break;
                }
            }
            if (isSuccess)
                db.setTransactionSuccessful();
        } catch (Exception e) {
            // A serialization or database exception skips setTransactionSuccessful, so the finally
            // block rolls back the whole batch.
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

}
