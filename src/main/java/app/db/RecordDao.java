/*
 * Stores trip records for each device in the table new_record. Each row holds the mac, a
 * yyyy-MM-dd startTime string, the start time in milliseconds as longTime, a Java-serialized
 * RecordBean blob and an upload flag. save and saveAll first call hasRecordNear, so a record
 * starting within two minutes of one already stored for the same mac is skipped; the rest are
 * written with replace inside a transaction. queryNotUploaded collects rows whose flag is 0, and
 * updateUpload sets the flag on one row matched by mac and longTime. The month queries match
 * startTime as text between day 01 and day 31, and queryDailyMap reduces those rows to one marker
 * per day.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import model.AbnormalItem;

import com.blankj.utilcode.util.LogUtils;
import com.dc.battery.monitor2_ancel.bean.RecordBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

public class RecordDao extends Observable {

    public static RecordDao getInstance() {
        return InstanceHolder.get();
    }


    /**
     * Holder idiom: INSTANCE is built once, when getInstance first touches this nested class.
     */
    private static class InstanceHolder {
        private static RecordDao INSTANCE = new RecordDao();

        static RecordDao get() {
            return INSTANCE;
        }
    }

    //Record数据
    public void updateUpload(String mac,String startTimeMillis,boolean isUpload) {
        // startTimeMillis is compared with longTime, so it must be the record's start time in
        // milliseconds as a decimal string. The boolean is stored as 1 or 0, and 0 is what
        // queryNotUploaded matches.
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("upload",isUpload);
        String whereClause = "mac=? and longTime=?";
        String[] whereArgs = {mac,startTimeMillis};
        // Only a row matching both mac and longTime changes. The count of updated rows is not
        // looked at, so a call that matches nothing passes silently.
        db.update("new_record",values,whereClause,whereArgs);
    }
    public List<RecordBean> queryNotUploaded() {
        List<RecordBean> beanList = new ArrayList<>();

        String tableName = "new_record";
        // 查询尚未上传的记录
        String where = "upload =?";
        // Only rows whose upload column equals 0 are returned. 0 is the value saveAll writes, and
        // the value updateUpload writes for false.
        String[] selectionArgs = new String[]{"0"};
        // try-with-resources closes the cursor even when reading fails. Any exception here still
        // returns the beans gathered so far.
        try (Cursor cursor = DatabaseHelper.getInstance().getDatabase().query(tableName, null, where, selectionArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                // 取得mac地址、获得bean对象赋值给它、添加进list
                String mac = cursor.getString(cursor.getColumnIndexOrThrow("mac"));
                byte[] buff = cursor.getBlob(cursor.getColumnIndexOrThrow("data"));
                ByteArrayInputStream bais = new ByteArrayInputStream(buff);
                try {
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    RecordBean recordBean = (RecordBean) ois.readObject();
                    // The bean's mac is set from the row's mac column, so each returned bean
                    // carries the device it was stored under.
                    recordBean.mac = mac;
                    beanList.add(recordBean);
                    ois.close();
                    bais.close();
                } catch (IOException | ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return beanList;
    }
    public List<RecordBean> queryByMac(String mac) {
        // A null mac returns null. Otherwise rows come back newest first by longTime, and unlike
        // queryNotUploaded and queryByMacAndMonth, the bean's mac field is not filled from the
        // row.
        if (mac == null) {
            return null;
        }
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        String tableName = "new_record";
        String[] columns = new String[]{"data"};
        String selection = "mac = ?";
        String[] selectionArgs = new String[]{mac};
        Cursor c = db.query(tableName,
                columns,
                selection,
                selectionArgs,
                null,
                null,
                "longTime DESC",
                null);
        List<RecordBean> list = new ArrayList<>();

        if (c != null) {
            while (c.moveToNext()) {
                int columnIndex = c.getColumnIndex("data");
                if (columnIndex == -1) {
                    continue;
                }
                byte[] buff = c.getBlob(columnIndex);
                ByteArrayInputStream bais = new ByteArrayInputStream(buff);
                try {
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    RecordBean recordBean = (RecordBean) ois.readObject();
                    list.add(recordBean);
                    ois.close();
                    bais.close();
                } catch (Exception e) {
                    // This catch takes any Exception, so a ClassCastException from an unexpected
                    // blob also just skips that row.
                    e.printStackTrace();
                }
            }
            c.close();
        }

        return list;
    }

    public List<RecordBean> queryByMacAndMonth(String month, String mac) {
        // A null or empty argument gives null rather than an empty list.
        if (TextUtils.isEmpty(month) || TextUtils.isEmpty(mac)) {
            return null;
        }
        ArrayList<RecordBean> beanList = new ArrayList<>();

        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        // 按时间倒序排列
        String tableName = "new_record";
        // startTime is yyyy-MM-dd text, so BETWEEN compares strings. With month as the yyyy-MM
        // prefix, month-01 through month-31 covers every day of any month, because shorter months
        // simply have no later day strings to match.
        String[] selectionArgs = new String[]{month + "-01", month + "-31", mac};
        String[] columns = new String[]{"data"};
        String where = "startTime between ? and ? and mac = ?";
        // Results are ordered newest first by longTime.
        Cursor cursor = db.query(tableName, columns, where, selectionArgs, null, null, "longTime DESC");

        if (cursor != null) {// 遍历每一项记录
            while (cursor.moveToNext()) {
                // 只取得data类型的数据，进行格式化
                int columnIndex = cursor.getColumnIndex("data");
                if (columnIndex == -1) continue;
                byte[] buff = cursor.getBlob(columnIndex);
                ByteArrayInputStream bais = new ByteArrayInputStream(buff);
                try {
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    RecordBean bean = (RecordBean) ois.readObject();
                    bean.mac = mac;
                    beanList.add(bean);
                    ois.close();
                    bais.close();
                } catch (IOException | ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }

        return beanList;
    }


    public HashMap<String, List<AbnormalItem>> queryDailyMap(String month, String mac) {
        // A null or empty month or mac gives null, and a month with no records gives an empty map.
        if (TextUtils.isEmpty(month) || TextUtils.isEmpty(mac)) {
            return null;
        }
        HashMap<String, List<AbnormalItem>> map = new HashMap<>();

        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        String tableName = "new_record";
        String[] selectionArgs = new String[]{month + "-01", month + "-31", mac};
        String[] columns = new String[]{"startTime"};
        String where = "startTime between ? and ? and mac = ?";
        Cursor cursor = db.query(tableName, columns, where, selectionArgs, null, null, null);

        if (cursor != null) {// 遍历每一项记录
            while (cursor.moveToNext()) {
                // 只取得startTime的数据，每天只记一项
                int columnIndex = cursor.getColumnIndex("startTime");
                if (columnIndex == -1) {
                    continue;
                }
                // The stored startTime day string is the map key. A day with three records still
                // produces a single entry, whose list holds one AbnormalItem(0).
                String hisTime = cursor.getString(columnIndex);
                if (!map.containsKey(hisTime)) {
                    List<AbnormalItem> abnormalItemList = new ArrayList<>();
                    abnormalItemList.add(new AbnormalItem(0));
                    map.put(hisTime, abnormalItemList);
                }
            }
            cursor.close();
        }

        return map;
    }

    public boolean hasRecordNear(String mac, long time) {
        String tableName = "new_record";
        String[] columns = null;
        String selection = "mac =? and longTime <=? and longTime >=?";
        // The window is two minutes either side and inclusive. For a time of 1000000 it accepts
        // longTime from 880000 to 1120000.
        String[] selectionArgs = new String[]{mac, String.valueOf(time + 120000), String.valueOf(time - 120000)};
        String orderBy = "longTime DESC";
        String groupBy = null;
        String having = null;
        // Any exception during the query is logged and reported as no nearby record.
        try (Cursor c = DatabaseHelper.getInstance().getDatabase().query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy)) {
            // 即使什么都没有返回，游标也不为null，除非查询有误
            if (c != null && c.moveToNext()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            LogUtils.i("TripDao queryExist Exception:"+e.getMessage());
        }
        return false;
    }

    public void saveAll(String mac, List<RecordBean> list) {
        // An empty mac, or a null or empty list, writes nothing.
        if (TextUtils.isEmpty(mac) || list == null || list.size() == 0) {
            return;
        }
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
        sdf.applyPattern("yyyy-MM-dd");
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        db.beginTransaction();
        boolean isSuccess = true;
        try {
            for (RecordBean bean : list) {
                // 如果当前出行记录已经存在，则忽略
                if (hasRecordNear(mac, bean.startTime)) {
                    // A bean starting within two minutes of a stored record for this mac is
                    // skipped, and the rest of the batch goes on.
                    continue;
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(bean);
                oos.flush();
                byte[] byteArray = baos.toByteArray();
                oos.close();
                baos.close();

                ContentValues values = new ContentValues();
                values.put("mac", mac);
                values.put("startTime", sdf.format(bean.startTime));
                values.put("longTime", bean.startTime);
                values.put("data", byteArray);
                // upload is stored as 0, so queryNotUploaded picks up each row saved here until
                // updateUpload marks it.
                values.put("upload", "0");
                // 逐项插入
                long newRowId = db.replace("new_record", null, values);
                // 如果插入失败，不提交事务
                if (newRowId < 0) {
                    // replace returns -1 on failure. That stops the loop and leaves
                    // setTransactionSuccessful uncalled, so the finally block rolls back the rows
                    // already written in this batch.
                    isSuccess = false;
                    break;
                }
            }
            if (isSuccess)
                db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
    public void save(String mac, RecordBean bean) {
        // Nothing happens for a null bean or an empty mac. Nothing happens either when a record
        // within two minutes of bean.startTime is already stored.
        if (TextUtils.isEmpty(mac) || bean == null) {
            return;
        }
        // 如果当前出行记录已经存在，则忽略
        if (hasRecordNear(mac, bean.startTime)) {
            return;
        }
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
        sdf.applyPattern("yyyy-MM-dd");
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        // This single-row transaction commits only when replace returned a row id, and the finally
        // block ends it in every case.
        db.beginTransaction();
        boolean isSuccess = true;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(bean);
            oos.flush();
            byte[] byteArray = baos.toByteArray();
            oos.close();
            baos.close();

            ContentValues values = new ContentValues();
            values.put("mac", mac);
            values.put("startTime", sdf.format(bean.startTime));
            values.put("longTime", bean.startTime);
            values.put("data", byteArray);
            long newRowId = db.replace("new_record", null, values);
            // 如果插入失败，不提交事务
            if (newRowId < 0) {
                isSuccess = false;
            }
            if (isSuccess)
                db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
