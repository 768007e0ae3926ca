package app.db;

import android.text.TextUtils;

import com.dc.battery.monitor2_ancel.bean.CrankTestResultBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton DAO over crank_test. Each row stores a Java-serialized CrankTestResultBean, keyed by
 * mac and the test time in milliseconds (longTime), with an upload flag.
 */
public class CrankTestDao {

    private final TestResultTable<CrankTestResultBean> rows = new TestResultTable<>("crank_test", (bean, mac) -> bean.mac = mac);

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
        rows.save(mac, testTime, bean);
    }

    /**
     * The device's tests, newest first; empty when there are none.
     */
    public List<CrankTestResultBean> queryByMac(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return new ArrayList<>();
        }
        return rows.query("mac = ?", new String[]{mac});
    }

    /**
     * Tests whose upload flag is 0, as a list the caller may change.
     */
    public List<CrankTestResultBean> queryNotUploaded() {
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
    public List<CrankTestResultBean> queryByTimeRange(String mac, long start, long end) {
        if (TextUtils.isEmpty(mac)) {
            return new ArrayList<>();
        }
        return rows.query("mac = ? and longTime >= ? and longTime <= ?",
                new String[]{mac, String.valueOf(start), String.valueOf(end)});
    }
}
