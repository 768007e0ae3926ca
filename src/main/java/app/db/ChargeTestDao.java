package app.db;

import android.text.TextUtils;

import com.dc.battery.monitor2_ancel.bean.ChargeTestResultBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton DAO over charge_test. Each row stores a Java-serialized ChargeTestResultBean, keyed by
 * mac and the test time in milliseconds (longTime), with an upload flag.
 */
public class ChargeTestDao {

    private final TestResultTable<ChargeTestResultBean> rows = new TestResultTable<>("charge_test", (bean, mac) -> bean.mac = mac);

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
        rows.save(mac, testTime, bean);
    }

    /**
     * The device's newest test, or null when there is none.
     */
    public ChargeTestResultBean queryByMac(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        List<ChargeTestResultBean> list = rows.query("mac = ?", new String[]{mac});
        return list.size() == 0 ? null : list.get(0);
    }

    /**
     * Tests whose upload flag is 0, as a list the caller may change.
     */
    public List<ChargeTestResultBean> queryNotUploaded() {
        return rows.query("upload = ?", new String[]{"0"});
    }

    /**
     * @param testTime the test time in milliseconds as a decimal string
     */
    public void updateUpload(String mac, String testTime, boolean isUpload) {
        rows.updateUpload("mac = ? and longTime = ?", new String[]{mac, testTime}, isUpload);
    }

    /**
     * The device's tests from start to end, both inclusive, newest first.
     */
    public List<ChargeTestResultBean> queryByTimeRange(String mac, long start, long end) {
        if (TextUtils.isEmpty(mac)) {
            return new ArrayList<>();
        }
        return rows.query("mac = ? and longTime >= ? and longTime <= ?",
                new String[]{mac, String.valueOf(start), String.valueOf(end)});
    }
}
