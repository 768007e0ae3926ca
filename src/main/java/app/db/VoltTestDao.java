package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.dc.battery.monitor2_ancel.bean.VoltTestResultBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton DAO over volt_test. Each device keeps one row, its latest live reading, stored as a
 * Java-serialized VoltTestResultBean with an upload flag.
 */
public class VoltTestDao {

    public static VoltTestDao getInstance() {
        return InstanceHolder.get();
    }

    private static class InstanceHolder {
        private static VoltTestDao INSTANCE = new VoltTestDao();

        static VoltTestDao get() {
            return INSTANCE;
        }
    }

    /**
     * Replaces the device's reading; the new one is not uploaded yet.
     */
    public void save(String mac, VoltTestResultBean bean) {
        if (TextUtils.isEmpty(mac) || bean == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("mac", mac);
            values.put("longTime", bean.testTime);
            values.put("data", DatabaseHelper.toBytes(bean));
            values.put("upload", false);
            DatabaseHelper.getInstance().getDatabase().replace("volt_test", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The device's latest reading, or null when there is none.
     */
    public VoltTestResultBean queryByMac(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        List<VoltTestResultBean> list = query("mac = ?", new String[]{mac});
        return list.size() == 0 ? null : list.get(0);
    }

    /**
     * Readings whose upload flag is 0, as a list the caller may change.
     */
    public List<VoltTestResultBean> queryNotUploaded() {
        return query("upload = ?", new String[]{"0"});
    }

    public void updateUpload(String mac, boolean isUpload) {
        ContentValues values = new ContentValues();
        values.put("upload", isUpload);
        DatabaseHelper.getInstance().getDatabase().update("volt_test", values, "mac = ?", new String[]{mac});
    }

    private List<VoltTestResultBean> query(String selection, String[] selectionArgs) {
        List<VoltTestResultBean> list = new ArrayList<>();
        try (Cursor c = DatabaseHelper.getInstance().getDatabase().query("volt_test", new String[]{"mac", "data"},
                selection, selectionArgs, null, null, "longTime DESC")) {
            while (c.moveToNext()) {
                VoltTestResultBean bean = (VoltTestResultBean) DatabaseHelper.fromBytes(c.getBlob(1));
                if (bean != null) {
                    // The mac column is the key the upload flag is updated by.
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
