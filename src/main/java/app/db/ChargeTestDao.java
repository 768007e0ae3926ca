package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.dc.battery.monitor2_ancel.bean.ChargeTestResultBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton DAO over charge_test. Each row stores a Java-serialized ChargeTestResultBean, keyed by
 * mac and the test time in milliseconds (longTime), with an upload flag.
 */
public class ChargeTestDao {

    public static ChargeTestDao getInstance() {
        return InstanceHolder.get();
    }

    private static class InstanceHolder {
        private static ChargeTestDao INSTANCE = new ChargeTestDao();

        static ChargeTestDao get() {
            return INSTANCE;
        }
    }

    public void save(String mac, long testTime, ChargeTestResultBean bean) {
        if (TextUtils.isEmpty(mac) || bean == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("mac", mac);
            values.put("longTime", testTime);
            values.put("data", DatabaseHelper.toBytes(bean));
            values.put("upload", false);
            DatabaseHelper.getInstance().getDatabase().replace("charge_test", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The device's newest test, or null when there is none.
     */
    public ChargeTestResultBean queryByMac(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        List<ChargeTestResultBean> list = query("mac = ?", new String[]{mac});
        return list.size() == 0 ? null : list.get(0);
    }

    /**
     * Tests whose upload flag is 0, as a list the caller may change.
     */
    public List<ChargeTestResultBean> queryNotUploaded() {
        return query("upload = ?", new String[]{"0"});
    }

    /**
     * @param testTime the test time in milliseconds as a decimal string
     */
    public void updateUpload(String mac, String testTime, boolean isUpload) {
        ContentValues values = new ContentValues();
        values.put("upload", isUpload);
        DatabaseHelper.getInstance().getDatabase().update("charge_test", values, "mac = ? and longTime = ?",
                new String[]{mac, testTime});
    }

    /**
     * The device's tests from start to end, both inclusive, newest first.
     */
    public List<ChargeTestResultBean> queryByTimeRange(String mac, long start, long end) {
        if (TextUtils.isEmpty(mac)) {
            return new ArrayList<>();
        }
        return query("mac = ? and longTime >= ? and longTime <= ?",
                new String[]{mac, String.valueOf(start), String.valueOf(end)});
    }

    private List<ChargeTestResultBean> query(String selection, String[] selectionArgs) {
        List<ChargeTestResultBean> list = new ArrayList<>();
        try (Cursor c = DatabaseHelper.getInstance().getDatabase().query("charge_test", new String[]{"mac", "data"},
                selection, selectionArgs, null, null, "longTime DESC")) {
            while (c.moveToNext()) {
                ChargeTestResultBean bean = (ChargeTestResultBean) DatabaseHelper.fromBytes(c.getBlob(1));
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
