/*
 * Robolectric tests of BleService and BleUtils rules: trips are built only from start/stop marker
 * pairs, even across history batches; history already up to date ends the transfer without a
 * request; an unanswered genuine check drops the link; an unanswered START skips to the history
 * count; low-power notifications are limited per level. They use the simulated monitor and the
 * event and notification helpers from BleTestBase.
 */
package com.dc.battery.monitor2_ancel.ble;

import static org.junit.Assert.*;

import com.dc.battery.monitor2_ancel.bean.BatteryInfo;
import com.dc.battery.monitor2_ancel.bean.HistoricalVoltage;
import com.dc.battery.monitor2_ancel.bean.RecordBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import app.db.BatteryInfoStore;
import app.db.HistoricalVoltageDao;
import app.db.RecordDao;
import app.util.BleUtils;
import app.util.PrefsHelper;
import command.BleCommand;

@RunWith(RobolectricTestRunner.class)
public class BleServiceRulesTest extends BleTestBase {

    /**
     * One minute in milliseconds.
     */
    private static final long MIN = 60_000;

    @Test
    public void tripsComeOnlyFromStartStopPairs() {
        // A whole minute one day ago, used as the time of the newest record in the first batch.
        long t = System.currentTimeMillis() / MIN * MIN - 24 * 60 * MIN;
        // newest record first: 3 hex volt, 0000, type (2 start, 3 stop, 0 normal)
        BleUtils.handleHistoryData("4d800002" + "4d800003" + "4e200000" + "4e200002", t, MAC);
        List<RecordBean> trips = RecordDao.getInstance().queryByMac(MAC);
        assertEquals("a pair makes a trip, the open start none", 1, trips.size());
        assertEquals(t - 6 * MIN, trips.get(0).startTime);
        assertEquals(t - 2 * MIN, trips.get(0).stallTime);
        assertEquals(4, HistoricalVoltageDao.getInstance().queryByMacAndTimeRange(0, Long.MAX_VALUE, MAC).size());

        // a lone stop closes the start stored by the earlier batch
        BleUtils.handleHistoryData("4d800003" + "4e200000", t + 4 * MIN, MAC);
        trips = RecordDao.getInstance().queryByMac(MAC);
        assertEquals(2, trips.size());
        assertEquals(t, trips.get(0).startTime);
        assertEquals(t + 4 * MIN, trips.get(0).stallTime);

        // the newest stored start/stop point is now a stop: a lone stop or normal points make none
        BleUtils.handleHistoryData("4d800003" + "4e200000", t + 8 * MIN, MAC);
        BleUtils.handleHistoryData("4e200000", t + 10 * MIN, MAC);
        assertEquals(2, RecordDao.getInstance().queryByMac(MAC).size());

        // after the live status left 4, an open start is closed at now (odd whole minute)
        BleUtils.handleHistoryData("4e200002", t + 12 * MIN, MAC);
        BleUtils.tripPending = true;
        BleUtils.handleHistoryData("", System.currentTimeMillis(), MAC);
        trips = RecordDao.getInstance().queryByMac(MAC);
        assertEquals(3, trips.size());
        assertFalse(BleUtils.tripPending);
        // Picks the newest trip by start time, which is the one just closed.
        RecordBean last = Collections.max(trips, (a, b) -> Long.compare(a.startTime, b.startTime));
        assertEquals(t + 12 * MIN, last.startTime);
        Calendar stall = Calendar.getInstance();
        stall.setTimeInMillis(last.stallTime);
        assertEquals(1, stall.get(Calendar.MINUTE) % 2);
        // The stall time must be an odd whole minute within 2 minutes of now.
        assertEquals((double) System.currentTimeMillis(), last.stallTime, 2 * MIN);
    }

    @Test
    public void upToDateHistoryEndsTransferWithoutRequest() {
        // a point stored a minute ago: the 3 records on the device are not needed (N <= 1)
        HistoricalVoltage stored = new HistoricalVoltage();
        // A point one minute old means the device's three records add nothing new.
        stored.time = System.currentTimeMillis() - MIN;
        stored.voltage = 12.5f;
        HistoricalVoltageDao.getInstance().saveAll(MAC, Collections.singletonList(stored));
        monitor.addHistory(12.50f, 0);
        monitor.addHistory(12.50f, 0);
        monitor.addHistory(12.50f, 0);
        connectAndSync();
        assertTrue(monitor.received(BleCommand.END_HISTORY));
        assertFalse(monitor.received(new byte[]{(byte) 0xe3, 0}));
        // 20017 is posted instead of 20012, and only the one stored point remains.
        assertTrue(hasEvent(20017, null));
        assertFalse(hasEvent(20012, null));
        assertEquals(1, HistoricalVoltageDao.getInstance().queryByMacAndTimeRange(0, Long.MAX_VALUE, MAC).size());
    }

    @Test
    public void unansweredGenuineCheckDisconnects() {
        // The monitor ignores frames beginning e502, so the genuine check gets no answer.
        monitor.mute("e502");
        startAndConnect();
        // Within 5 s event 20001 with -99 must come; the link is down and currentDevice is
        // cleared.
        assertTrue(run(() -> hasEvent(20001, -99), 5000));
        assertFalse(BleService.connected);
        assertFalse(monitor.isLinkUp());
        assertNull(BleService.currentDevice);
    }

    @Test
    public void unansweredStartGoesStraightToHistoryCount() {
        // The monitor ignores frames beginning e801, so START gets no answer and the service
        // requests the history count next.
        monitor.mute("e801");
        monitor.addHistory(12.50f, 0);
        monitor.addHistory(12.40f, 0);
        connectAndSync();
        assertTrue(monitor.received(BleCommand.GET_HISTORY_COUNT));
        // no table, no image header: type and vFlag stay unset
        assertFalse(monitor.received(BleCommand.STOP));
        assertTrue("the answered genuine check keeps the link", BleService.connected);
        // No raw 00 frame is sent; both history points are still stored.
        assertFalse(monitor.getCommands().contains("raw:00"));
        BatteryInfo info = BatteryInfoStore.getInstance().getBatteryInfo(MAC);
        assertNull(info.vFlag);
        assertEquals(0, info.type);
        assertEquals(2, HistoricalVoltageDao.getInstance().queryByMacAndTimeRange(0, Long.MAX_VALUE, MAC).size());
    }

    @Test
    public void lowPowerNotifiesOncePerFiveMinutesPerLevel() {
        connectAndSync();
        // 50% is below 70%, which gives a level 2 notification; a second one in the same
        // connection is suppressed.
        assertTrue("level 2 (below 70 %)", live(50));
        assertFalse("same connection", live(50));
        // Clearing the flag as a reconnect would still gives no notification, because the stored
        // time is less than 5 minutes old.
        BleService.lowPowerLevel2Notified = false; // as after a reconnect
        assertFalse("within 5 min", live(50));
        assertTrue("level 1 (below 20 %) has its own time", live(15));
        BleService.lowPowerLevel1Notified = false;
        assertFalse("level 1 within 5 min", live(15));
        // Back-dating level 1's stored time by 6 minutes puts it outside the 5-minute window, so
        // it notifies again.
        PrefsHelper.getInstance().put("power_alarm1_time", System.currentTimeMillis() - 6 * MIN);
        assertTrue("level 1 after 5 min", live(15));
    }

    /** Sends a live reading with this battery % and tells whether notification 3 came. */
    private boolean live(int percent) {
        // Clears the notifications and events, and lets 600 ms pass, so the result reflects this
        // reading only.
        notifications().cancelAll();
        run(() -> false, 600);
        events.clear();
        monitor.setLive(12.00f, 1, percent);
        monitor.sendLive();
        assertTrue(run(() -> hasEvent(20004, null), 3000));
        return notification(3) != null;
    }
}
