package com.dc.battery.monitor2_ancel.ble;

import static org.junit.Assert.*;

import com.dc.battery.monitor2_ancel.bean.BatteryInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.db.BatteryInfoStore;

@RunWith(RobolectricTestRunner.class)
public class BleServiceJobsTest extends BleTestBase {

    @Test
    public void startedServiceScansAndConnectsTheMonitor() {
        startAndConnect();
        assertTrue(hasEvent(20001, 100));
        BatteryInfo info = BatteryInfoStore.getInstance().getBatteryInfo(MAC);
        assertNotNull(info);
        assertEquals("Battery Monitor", info.bleName);
        assertEquals(MAC, BleService.currentDevice.mac);
    }
}
