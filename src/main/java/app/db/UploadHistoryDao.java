/*
 * Tracks whether a history entry has been uploaded, for each device and record date, in the table
 * HistoryUpload with columns mac, time and upload. toValues and toUploadHistory map between
 * UploadHistory objects and rows: the status is written as a boolean and read back as text
 * compared with 1. Writes go through replace, so a row that clashes on a unique constraint is
 * overwritten. queryPending returns the rows whose upload value is 0.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.blankj.utilcode.util.LogUtils;
import com.dc.battery.monitor2_ancel.bean.UploadHistory;

import java.util.ArrayList;
import java.util.List;

public class UploadHistoryDao {

    public static UploadHistoryDao getInstance() {
        return UploadHistoryDao.InstanceHolder.get();
    }

    private static class InstanceHolder {
        private static UploadHistoryDao INSTANCE = new UploadHistoryDao();

        static UploadHistoryDao get() {
            return INSTANCE;
        }
    }

    private UploadHistory toUploadHistory(Cursor cursor) {
        UploadHistory uploadHistory = new UploadHistory();
        uploadHistory.setMac(cursor.getString(cursor.getColumnIndexOrThrow("mac")));
        uploadHistory.setRecordDate(cursor.getString(cursor.getColumnIndexOrThrow("time")));
        String upload = cursor.getString(cursor.getColumnIndexOrThrow("upload"));
        // The status is read as text, and only "1" counts as uploaded. Any other value, such as 0,
        // gives false.
        uploadHistory.setUploadStatus(upload.equalsIgnoreCase("1"));
        return uploadHistory;
    }

    private ContentValues toValues(UploadHistory uploadHistory) {
        ContentValues values = new ContentValues();
        values.put("mac", uploadHistory.getMac());
        values.put("time", uploadHistory.getRecordDate());
        // The boolean status goes into ContentValues as is. queryPending's filter on 0 then
        // selects the rows stored with false.
        values.put("upload", uploadHistory.isUploadStatus());
        return values;
    }

    public List<UploadHistory> queryPending() {
        List<UploadHistory> list = new ArrayList<>();
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
            String selection = "upload =?";
            String[] selectionArgs = new String[]{"0"};
            // Every column is fetched because toUploadHistory reads mac, time and upload by name.
            Cursor c = db.query("HistoryUpload",
                    null,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null);
            if (c != null) {// 遍历每一项记录
                while (c.moveToNext()) {
                    list.add(toUploadHistory(c));
                }
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            // A failure is logged, and the rows read before it are returned. The result is never
            // null.
            LogUtils.i("HistoryUploadDao queryAll failed:"+e.getMessage());
        }
        return list;
    }

    /**
     * @param uploadHistory 数据记录
     */
    public void update(UploadHistory uploadHistory) {
        if (uploadHistory == null) {
            return;
        }
        try {
            ContentValues values = toValues(uploadHistory);
            // 使用replace方法插入的话有数据会删除源数据重新插入
            // replace deletes any row that conflicts with this one on a unique constraint and
            // inserts the new values. A repeated update therefore overwrites instead of adding a
            // duplicate.
            DatabaseHelper.getInstance().getDatabase().replace("HistoryUpload", null, values);
        } catch (Exception e) {
            LogUtils.i("HistoryUploadDao update failed:"+e.getMessage());
        }
    }

    /**
     * 批量保存
     *
     * @param list
     */
    public void insertList(List<UploadHistory> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        try {
            // All rows commit together. An exception from any replace skips
            // setTransactionSuccessful, so endTransaction rolls the whole batch back.
            db.beginTransaction();
            for (UploadHistory uploadHistory : list) {
                // 逐项插入，使用replace方法插入的话有数据会删除源数据重新插入
                ContentValues values = toValues(uploadHistory);
                db.replace("HistoryUpload", null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.i("HistoryUploadDao insertList failed:"+e.getMessage());
        } finally {
            db.endTransaction();
        }
    }
}
