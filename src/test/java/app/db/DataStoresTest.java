/*
 * Robolectric tests for the app's local stores: the volt, crank and charge test results, trips,
 * historical voltage, monthly day marks, upload history and battery info. Each test first resets
 * the singletons, and the counts assume the stores start empty. Times come from at(), which builds
 * local times in 2024 with a zero-based month, so at(1, 3, 8) is 3 February at 08:00. The tests
 * cover pending-upload tracking, inclusive time ranges, per-month day maps and one row per key.
 */
package app.db;

import static org.junit.Assert.*;

import com.dc.battery.monitor2_ancel.bean.BatteryInfo;
import com.dc.battery.monitor2_ancel.bean.ChargeTestResultBean;
import com.dc.battery.monitor2_ancel.bean.CrankTestResultBean;
import com.dc.battery.monitor2_ancel.bean.HisVoltInfo;
import com.dc.battery.monitor2_ancel.bean.HistoricalVoltage;
import com.dc.battery.monitor2_ancel.bean.RecordBean;
import com.dc.battery.monitor2_ancel.bean.UploadHistory;
import com.dc.battery.monitor2_ancel.bean.VoltTestResultBean;

import model.AbnormalItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import testutil.Reset;

@RunWith(RobolectricTestRunner.class)
public class DataStoresTest {
    /**
     * Two device addresses, so each test can check that a query for one device never returns the
     * other's rows.
     */
    private static final String A = "AA:BB:CC:DD:EE:01";
    private static final String B = "AA:BB:CC:DD:EE:02";

    @Before
    public void setUp() {
        // Runs before each test; every count asserted below relies on the stores starting empty.
        Reset.singletons();
    }

    private static long at(int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        // clear zeroes the seconds and milliseconds, so equal arguments give equal times and the
        // exact-match assertions hold.
        c.clear();
        c.set(2024, month, day, hour, 0);
        return c.getTimeInMillis();
    }

    private static VoltTestResultBean volt(long time) {
        VoltTestResultBean b = new VoltTestResultBean();
        b.testTime = time;
        return b;
    }

    private static CrankTestResultBean crank(long time) {
        CrankTestResultBean b = new CrankTestResultBean();
        b.testTime = time;
        return b;
    }

    private static ChargeTestResultBean charge(long time) {
        ChargeTestResultBean b = new ChargeTestResultBean();
        b.testTime = time;
        return b;
    }

    private static RecordBean record(long start) {
        RecordBean r = new RecordBean();
        r.startTime = start;
        return r;
    }

    private static HistoricalVoltage point(long time, float volt) {
        HistoricalVoltage v = new HistoricalVoltage();
        v.time = time;
        v.voltage = volt;
        return v;
    }

    /**
     * Every row belongs to device A in month "2024-02"; only the day and the abnormal flag vary.
     */
    private static HisVoltInfo info(int day, int abnormal) {
        HisVoltInfo i = new HisVoltInfo();
        i.mac = A;
        i.time = "2024-02";
        i.day = day;
        i.abnormal = abnormal;
        return i;
    }

    @Test
    public void pendingUploadsUntilMarkedUploaded() {
        VoltTestDao volt = VoltTestDao.getInstance();
        volt.save(A, volt(1000));
        volt.save(B, volt(2000));
        volt.updateUpload(A, true);
        List<VoltTestResultBean> pendingVolt = volt.queryNotUploaded();
        assertEquals(1, pendingVolt.size());
        assertEquals(B, pendingVolt.get(0).mac);
        // The returned list is changed here. The count of 2 after the next save shows that the
        // store was not affected, and that saving A again makes its reading pending once more.
        pendingVolt.remove(0);
        volt.save(A, volt(3000));
        assertEquals("a new reading is pending again", 2, volt.queryNotUploaded().size());

        long t1 = at(1, 3, 8), t2 = at(1, 4, 8);
        CrankTestDao.getInstance().save(A, t1, crank(t1));
        CrankTestDao.getInstance().save(A, t2, crank(t2));
        // Crank and charge rows are marked by mac plus the test time written as a decimal string.
        CrankTestDao.getInstance().updateUpload(A, "" + t1, true);
        List<CrankTestResultBean> pendingCrank = CrankTestDao.getInstance().queryNotUploaded();
        assertEquals(1, pendingCrank.size());
        assertEquals(t2, pendingCrank.get(0).testTime);
        assertEquals(A, pendingCrank.get(0).mac);
        ChargeTestDao.getInstance().save(A, t1, charge(t1));
        ChargeTestDao.getInstance().save(A, t2, charge(t2));
        ChargeTestDao.getInstance().updateUpload(A, "" + t2, true);
        assertEquals(t1, ChargeTestDao.getInstance().queryNotUploaded().get(0).testTime);
        assertEquals(1, ChargeTestDao.getInstance().queryNotUploaded().size());

        // A trip saved alone (no upload value given) is pending like the synced ones.
        RecordDao.getInstance().saveAll(A, Arrays.asList(record(t1), record(t2)));
        RecordDao.getInstance().save(B, record(t1));
        // 3 = two trips of A from saveAll plus the one trip of B from save.
        assertEquals(3, RecordDao.getInstance().queryNotUploaded().size());
        RecordDao.getInstance().updateUpload(A, "" + t1, true);
        // B's trip at t1 is marked as well, which leaves only A's trip at t2 pending.
        RecordDao.getInstance().updateUpload(B, "" + t1, true);
        List<RecordBean> pendingTrips = RecordDao.getInstance().queryNotUploaded();
        assertEquals(1, pendingTrips.size());
        assertEquals(t2, pendingTrips.get(0).startTime);
        assertEquals(A, pendingTrips.get(0).mac);

        UploadHistoryDao days = UploadHistoryDao.getInstance();
        days.insertList(Arrays.asList(new UploadHistory("2024-02-03", false, A), new UploadHistory("2024-02-04", false, A)));
        // update with status true takes 2024-02-03 out of the pending list.
        days.update(new UploadHistory("2024-02-03", true, A));
        List<UploadHistory> pendingDays = days.queryPending();
        assertEquals(1, pendingDays.size());
        assertEquals("2024-02-04", pendingDays.get(0).getRecordDate());
        assertFalse(pendingDays.get(0).isUploadStatus());
        // A re-synced day is pending again, in one row.
        days.insertList(Arrays.asList(new UploadHistory("2024-02-03", false, A)));
        // 2 rather than 3: the insert replaced the uploaded row for 2024-02-03 instead of adding a
        // second one.
        assertEquals(2, days.queryPending().size());
    }

    @Test
    public void timeRangesIncludeBothBounds() {
        long start = at(1, 1, 0), end = at(1, 29, 23);
        // Each bound plus a time one millisecond outside it, to show that both bounds are included
        // and their neighbours are not.
        for (long t : new long[]{start - 1, start, end, end + 1}) {
            CrankTestDao.getInstance().save(A, t, crank(t));
            ChargeTestDao.getInstance().save(A, t, charge(t));
        }
        // A row of device B inside the range, which A's query must skip.
        CrankTestDao.getInstance().save(B, start + 5, crank(start + 5));
        List<CrankTestResultBean> cranks = CrankTestDao.getInstance().queryByTimeRange(A, start, end);
        assertEquals(2, cranks.size());
        assertEquals("newest first", end, cranks.get(0).testTime);
        assertEquals(start, cranks.get(1).testTime);
        assertEquals(2, ChargeTestDao.getInstance().queryByTimeRange(A, start, end).size());

        HistoricalVoltageDao.getInstance().saveAll(A, Arrays.asList(point(start - 1, 12f), point(start, 12.1f),
                point(end, 12.2f), point(end + 1, 12.3f)));
        // Only the points at start and end fall in the range, so the count is 2.
        assertEquals(2, HistoricalVoltageDao.getInstance().queryByMacAndTimeRange(start, end, A).size());

        // Trips within two minutes of a stored one count as the same trip, also inside one batch.
        long trip = at(1, 10, 8);
        // Starts at 0, +120000 and +120001 ms: the second is within two minutes of the first and
        // is dropped, while the third is compared only with the kept trip, lies just outside and
        // is stored, hence 2 trips.
        RecordDao.getInstance().saveAll(A, Arrays.asList(record(trip), record(trip + 120000), record(trip + 120001)));
        // Exactly two minutes still counts as near, and one millisecond more does not.
        assertTrue(RecordDao.getInstance().hasRecordNear(A, trip - 120000));
        assertFalse(RecordDao.getInstance().hasRecordNear(A, trip - 120001));
        // The same time under device B finds nothing, because nearness is checked per mac.
        assertFalse(RecordDao.getInstance().hasRecordNear(B, trip));
        assertEquals(2, RecordDao.getInstance().queryByMac(A).size());
    }

    @Test
    public void dailyMapsHoldOneItemPerDayOfTheMonth() {
        // Two trips on 3 February, one on 29 February (2024 is a leap year) and one on 1 March.
        RecordDao.getInstance().saveAll(A, Arrays.asList(record(at(1, 3, 8)), record(at(1, 3, 18)),
                record(at(1, 29, 8)), record(at(2, 1, 8))));
        HashMap<String, List<AbnormalItem>> trips = RecordDao.getInstance().queryDailyMap("2024-02", A);
        // 2 days: the 3rd, which holds one item despite its two trips, and the 29th; the March
        // trip is outside the month.
        assertEquals(2, trips.size());
        assertEquals(1, trips.get("2024-02-03").size());
        assertEquals(0, trips.get("2024-02-29").get(0).getAbnormal());
        assertEquals(0, RecordDao.getInstance().queryDailyMap("2024-02", B).size());
        // All three February trips are listed, whereas the day map merged two of them into one
        // day.
        assertEquals(3, RecordDao.getInstance().queryByMacAndMonth("2024-02", A).size());

        // Rebuilding a month replaces its days instead of failing the batch.
        VoltInfoDao.saveAll(Arrays.asList(info(7, 0), info(12, 0)));
        // Day 7 is saved again with abnormal 1 and replaces the earlier 0, while day 12 from the
        // first batch stays.
        VoltInfoDao.saveAll(Arrays.asList(info(7, 1), info(20, 0)));
        HashMap<String, List<AbnormalItem>> volts = VoltInfoDao.getInstance().queryDailyMap("2024-02", A);
        assertEquals(3, volts.size());
        assertEquals(1, volts.get("2024-02-07").get(0).getAbnormal());
        assertEquals(0, volts.get("2024-02-12").get(0).getAbnormal());
        assertTrue(volts.containsKey("2024-02-20"));
        // A month with no rows gives an empty map, not null.
        assertTrue(VoltInfoDao.getInstance().queryDailyMap("2024-03", A).isEmpty());
    }

    @Test
    public void oneRowPerKey() {
        VoltTestDao.getInstance().save(A, volt(1000));
        VoltTestDao.getInstance().save(A, volt(2000));
        // The second save for A replaced the first rather than adding a row, which is why one
        // reading is pending.
        assertEquals(2000, VoltTestDao.getInstance().queryByMac(A).testTime);
        assertEquals(1, VoltTestDao.getInstance().queryNotUploaded().size());
        assertNull(VoltTestDao.getInstance().queryByMac(B));

        long t = at(1, 3, 8);
        CrankTestResultBean first = crank(t);
        CrankTestDao.getInstance().save(A, t, first);
        CrankTestResultBean again = crank(t);
        // Same mac and time with a new voltage, so the save updates the single existing row.
        again.voltage = 9.5f;
        CrankTestDao.getInstance().save(A, t, again);
        assertEquals(1, CrankTestDao.getInstance().queryByMac(A).size());
        assertEquals(9.5f, CrankTestDao.getInstance().queryByMac(A).get(0).voltage, 0f);

        HistoricalVoltageDao.getInstance().saveAll(A, Arrays.asList(point(t, 12f)));
        // The repeated point at t is not stored twice, so the range holds 2 points.
        HistoricalVoltageDao.getInstance().saveAll(A, Arrays.asList(point(t, 12f), point(t + 60000, 12.5f)));
        assertEquals(2, HistoricalVoltageDao.getInstance().queryByMacAndTimeRange(t, t + 60000, A).size());

        BatteryInfoStore store = BatteryInfoStore.getInstance();
        BatteryInfo named = new BatteryInfo();
        named.batteryName = "Boat";
        store.save(A, named, false);
        // Creating the row at connect never overwrites a stored device.
        store.save(A, new BatteryInfo(), true);
        assertEquals("Boat", store.getBatteryInfo(A).batteryName);
        BatteryInfo renamed = new BatteryInfo();
        renamed.batteryName = "Van";
        store.save(A, renamed, false);
        store.save(B, new BatteryInfo(), true);
        assertEquals(2, store.getAll().size());
        // getAll returns A first here, carrying the renamed value.
        assertEquals("Van", store.getAll().get(0).batteryName);
        // delete removes only A's row and leaves B's in place.
        store.delete(A);
        assertFalse(store.exists(A));
        assertTrue(store.exists(B));
    }

    @Test
    public void displayNameFallsBackToMacWhileProductNameIsTheBleName() {
        BatteryInfoStore store = BatteryInfoStore.getInstance();
        BatteryInfo li = new BatteryInfo();
        li.bleName = "Li Battery Monitor";
        store.save(A, li, true);
        // With no battery name stored, the display name is the mac with its colons removed.
        assertEquals("AABBCCDDEE01", store.getDeviceName(A));
        // The product name comes from the stored BLE name.
        assertEquals("Li Battery Monitor", store.getProductName(A));
        li.batteryName = "Camper";
        store.save(A, li, false);
        assertEquals("Camper", store.getDeviceName(A));
        assertEquals("Li Battery Monitor", store.getProductName(A));
        // B has no stored row in this test, yet the display name still falls back to its mac,
        // while its product name is null.
        assertEquals("AABBCCDDEE02", store.getDeviceName(B));
        assertNull(store.getProductName(B));
    }
}
