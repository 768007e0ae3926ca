package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.dc.battery.monitor2_ancel.bean.CrankTestResultBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton DAO over crank_test. Each row stores a Java-serialized CrankTestResultBean, keyed by
 * mac and the test time in milliseconds (longTime), with an upload flag.
 */
public class CrankTestDao {

    public static CrankTestDao getInstance() {
        return InstanceHolder.get();
    }

    private static class InstanceHolder {
        private static CrankTestDao INSTANCE = new CrankTestDao();

        static CrankTestDao get() {
            return INSTANCE;
        }
    }

    public void save(String mac, long testTime, CrankTestResultBean bean) {
        if (TextUtils.isEmpty(mac) || bean == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("mac", mac);
            values.put("longTime", testTime);
            values.put("data", DatabaseHelper.toBytes(bean));
            values.put("upload", false);
            DatabaseHelper.getInstance().getDatabase().replace("crank_test", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The device's tests, newest first; empty when there are none.
     */
    public List<CrankTestResultBean> queryByMac(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return new ArrayList<>();
        }
        return query("mac = ?", new String[]{mac});
    }

    /**
     * Tests whose upload flag is 0, as a list the caller may change.
     */
    public List<CrankTestResultBean> queryNotUploaded() {
        return query("upload = ?", new String[]{"0"});
    }

    /**
     * @param testTime the test time in milliseconds as a decimal string
     */
    public void updateUpload(String mac, String testTime, boolean isUpload) {
        ContentValues values = new ContentValues();
        values.put("upload", isUpload);
        DatabaseHelper.getInstance().getDatabase().update("crank_test", values, "mac = ? and longTime = ?",
                new String[]{mac, testTime});
    }

    /**
     * The device's tests from start to end, both inclusive, newest first.
     */
    public List<CrankTestResultBean> queryByTimeRange(String mac, long start, long end) {
        if (TextUtils.isEmpty(mac)) {
            return new ArrayList<>();
        }
        return query("mac = ? and longTime >= ? and longTime <= ?",
                new String[]{mac, String.valueOf(start), String.valueOf(end)});
    }

    private List<CrankTestResultBean> query(String selection, String[] selectionArgs) {
        List<CrankTestResultBean> list = new ArrayList<>();
        try (Cursor c = DatabaseHelper.getInstance().getDatabase().query("crank_test", new String[]{"mac", "data"},
                selection, selectionArgs, null, null, "longTime DESC")) {
            while (c.moveToNext()) {
                CrankTestResultBean bean = (CrankTestResultBean) DatabaseHelper.fromBytes(c.getBlob(1));
                if (bean != null) {
                    bean.mac = c.getString(0);
                    list.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
