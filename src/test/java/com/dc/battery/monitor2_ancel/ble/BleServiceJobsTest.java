/*
 * Robolectric tests of the work BleService does against the simulated monitor from BleTestBase:
 * scanning and connecting, the connect sequence that reads device info, the voltage table and
 * history into the stores, live readings with their notifications, and the crank and charge test
 * results. monitor scripts the device's replies and records the commands it receives; hasEvent and
 * eventData inspect posted events; run waits up to the given number of milliseconds for a
 * condition.
 */
package com.dc.battery.monitor2_ancel.ble;

import static org.junit.Assert.*;

import com.dc.battery.monitor2_ancel.bean.BatteryInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.db.BatteryInfoStore;
import app.db.ChargeTestDao;
import app.db.CrankTestDao;
import app.db.VoltTestDao;
import app.util.BleUtils;
import com.dc.battery.monitor2_ancel.bean.ChargeTestResultBean;
import com.dc.battery.monitor2_ancel.bean.CrankTestResultBean;
import com.dc.battery.monitor2_ancel.bean.VoltTestResultBean;
import app.db.HistoricalVoltageDao;
import app.db.RecordDao;
import com.dc.battery.monitor2_ancel.bean.HistoricalVoltage;
import com.dc.battery.monitor2_ancel.bean.RecordBean;
import command.BleCommand;

@RunWith(RobolectricTestRunner.class)
public class BleServiceJobsTest extends BleTestBase {

    @Test
    public void startedServiceScansAndConnectsTheMonitor() {
        startAndConnect();
        // Event 20001 with data 100 follows the connect, and the stored BatteryInfo carries the
        // advertised name.
        assertTrue(hasEvent(20001, 100));
        BatteryInfo info = BatteryInfoStore.getInstance().getBatteryInfo(MAC);
        assertNotNull(info);
        assertEquals("Battery Monitor", info.bleName);
        assertEquals(MAC, BleService.currentDevice.mac);
    }

    @Test
    public void connectSequenceStoresDeviceInfoHistoryAndTrip() {
        // Device mode (1, 2) must come back as type 1 and customType 2.
        monitor.setMode(1, 2);
        // Three history records of types start (2), normal (0) and stop (3), with the voltages
        // asserted at the end of the test.
        monitor.addHistory(12.50f, 2);
        monitor.addHistory(12.90f, 0);
        monitor.addHistory(12.40f, 3);
        connectAndSync();

        BatteryInfo info = BatteryInfoStore.getInstance().getBatteryInfo(MAC);
        assertEquals(8, info.version);
        assertEquals(1, info.type);
        assertEquals(2, info.customType);
        assertEquals("B", info.vFlag);
        assertEquals(Arrays.asList(12.9f, 12.8f, 12.7f, 12.6f, 12.5f, 12.4f, 12.3f, 12.2f, 12.1f, 12.0f, 11.9f), info.getList());
        assertTrue(monitor.received(BleCommand.START) && monitor.received(BleCommand.STOP));
        // The history request ends in 3, the number of records added above.
        assertTrue(monitor.received(new byte[]{(byte) 0xe3, 0, 0, 0, 0, 0, 3}));
        // The sync events must all be posted: 20012, 20013 with 99, 20016 and 20014.
        assertTrue(hasEvent(20012, null) && hasEvent(20013, 99) && hasEvent(20016, null) && hasEvent(20014, null));

        List<HistoricalVoltage> points = HistoricalVoltageDao.getInstance().queryByMacAndTimeRange(0, Long.MAX_VALUE, MAC);
        assertEquals(3, points.size());
        List<RecordBean> trips = RecordDao.getInstance().queryByMac(MAC);
        assertEquals(1, trips.size());
        RecordBean trip = trips.get(0);
        // newest record (the stop) at the sync time, moved to an odd whole minute; start 2 records earlier
        Calendar stop = Calendar.getInstance();
        stop.setTimeInMillis(trip.stallTime);
        assertEquals(0, trip.stallTime % 60_000);
        assertEquals(1, stop.get(Calendar.MINUTE) % 2);
        // Records are two minutes apart, so a start two records before the stop gives 4 minutes,
        // and driveTime counts 4.
        assertEquals(4 * 60_000, trip.stallTime - trip.startTime);
        assertEquals(4, trip.driveTime);
        for (HistoricalVoltage p : points) {
            // The start point carries 12.50, the stop 12.40, and the normal point in between
            // 12.90.
            float expected = p.time == trip.stallTime ? 12.40f : p.time == trip.startTime ? 12.50f : 12.90f;
            assertEquals(expected, p.voltage, 0.001f);
        }
    }

    @Test
    public void liveReadingsGiveDailyReminderAndLowPowerNotification() {
        connectAndSync();
        monitor.setLive(12.34f, 1, 80);
        monitor.sendLive();
        assertTrue(run(() -> eventData(20004, VoltTestResultBean.class) != null, 3000));
        VoltTestResultBean live = eventData(20004, VoltTestResultBean.class);
        assertEquals(12.34f, live.voltage, 0.001f);
        assertEquals(80, live.batteryPower);
        assertEquals(12.34f, VoltTestDao.getInstance().queryByMac(MAC).voltage, 0.001f);
        // The first live reading at 80% gives the daily reminder (notification 1) but no low-power
        // notification (3).
        assertNotNull("daily reminder", notification(1));
        assertNull(notification(3));

        notifications().cancelAll();
        // Lets 600 ms pass with the notifications cleared before the second reading is sent.
        run(() -> false, 600);
        monitor.setLive(11.80f, 1, 15);
        monitor.sendLive();
        // At 15% the low-power notification appears, while the daily reminder is not shown again.
        assertTrue("low power", run(() -> notification(3) != null, 3000));
        assertNull("no second daily reminder", notification(1));
    }

    @Test
    public void crankResultIsStoredAndAbnormalCrankNotified() {
        connectAndSync();
        monitor.setLive(12.34f, 1, 80);
        // The last live reading carries times 30 and 50, which the crank time uses further down.
        monitor.setLiveTimes(30, 50);
        monitor.sendLive();
        assertTrue(run(() -> hasEvent(20004, null), 3000));
        monitor.setCrank(1, 10.00f, 2, 12.34f, 12.00f, 10.00f, 10.20f, 11.00f, 12.00f, 12.34f);
        monitor.sendCrank();
        // A crank result with status 2 posts 20002 with true, is stored once with its seven-point
        // curve, and raises notification 2.
        assertTrue(run(() -> hasEvent(20002, true), 3000));
        List<CrankTestResultBean> cranks = CrankTestDao.getInstance().queryByMac(MAC);
        assertEquals(1, cranks.size());
        CrankTestResultBean crank = cranks.get(0);
        assertEquals(10.00f, crank.voltage, 0.001f);
        assertEquals(2, crank.status);
        assertEquals(Arrays.asList(12.34f, 12.00f, 10.00f, 10.20f, 11.00f, 12.00f, 12.34f), crank.voltageList);
        // one duration unit (120 s) back, less timeC, plus timeB of the last live reading
        assertEquals((double) System.currentTimeMillis() - 100_000, crank.testTime, 5_000);
        assertNotNull("abnormal crank", notification(2));
    }

    @Test
    public void chargeTestResultIsStored() {
        connectAndSync();
        monitor.setCharge(1, 12.34f, 14.40f);
        BleUtils.sendCommand(BleCommand.chargeTestStart);
        // chargeTestStart must lead to event 20003 with 301, and chargeTestNext to the stored
        // result.
        assertTrue(run(() -> hasEvent(20003, 301), 3000));
        BleUtils.sendCommand(BleCommand.chargeTestNext);
        assertTrue(run(() -> eventData(20003, ChargeTestResultBean.class) != null, 3000));
        ChargeTestResultBean charge = ChargeTestDao.getInstance().queryByMac(MAC);
        assertEquals(1, charge.status);
        assertEquals(12.34f, charge.idleVolt, 0.001f);
        assertEquals(14.40f, charge.highVolt, 0.001f);
    }
}
