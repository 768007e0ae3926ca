package app.db;

import android.text.TextUtils;

import com.dc.battery.monitor2_ancel.bean.VoltTestResultBean;

import java.util.List;

/**
 * Singleton DAO over volt_test. Each device keeps one row, its latest live reading, stored as a
 * Java-serialized VoltTestResultBean with an upload flag.
 */
public class VoltTestDao {

    private final TestResultTable<VoltTestResultBean> rows = new TestResultTable<>("volt_test", (bean, mac) -> bean.mac = mac);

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
        rows.save(mac, bean.testTime, bean);
    }

    /**
     * The device's latest reading, or null when there is none.
     */
    public VoltTestResultBean queryByMac(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        List<VoltTestResultBean> list = rows.query("mac = ?", new String[]{mac});
        return list.size() == 0 ? null : list.get(0);
    }

    /**
     * Readings whose upload flag is 0, as a list the caller may change.
     */
    public List<VoltTestResultBean> queryNotUploaded() {
        return rows.query("upload = ?", new String[]{"0"});
    }

    public void updateUpload(String mac, boolean isUpload) {
        rows.updateUpload("mac = ?", new String[]{mac}, isUpload);
    }
}
