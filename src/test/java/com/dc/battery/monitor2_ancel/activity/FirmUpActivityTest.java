/*
 * Exercises FirmUpActivity against StandInServer and a BatteryMonitor. The first test opens the
 * screen from settings with no extras. The screen queries the server for the firmware, shows
 * HasNewFragment, writes the image to a connected monitor and ends on LastFirmwareFragment. During
 * the upgrade, back does not finish the screen and a touch brings a tips toast; once it is done, a
 * touch brings none. The second test opens the screen with version, url and file type extras, so
 * no query is sent. It then checks that, with no device connected, upgrading only asks for a
 * connection.
 */
package com.dc.battery.monitor2_ancel.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testutil.UiTests.reset;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;
import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.fragment.*;
import host.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;
import testutil.UiTests;

@RunWith(RobolectricTestRunner.class)
public class FirmUpActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        reset();
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void upgradeFromSettingsWritesTheServersFirmwareToTheMonitor() {
        // image header: version 9, 4 blocks of 16 bytes (header included), uid; then the body
        byte[] file = new byte[64];
        file[0] = 9;
        file[2] = 4;
        for (int i = 8; i < file.length; i++) file[i] = (byte) i;
        // The server offers this 64-byte image as version "9.0".
        server.setFirmware(file, "9.0");
        // UiTests.connected gives the monitor for this address; it counts the blocks it receives
        // and reports its version afterwards.
        BatteryMonitor monitor = UiTests.connected("AA:BB:CC:DD:EE:01");

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.firmware_update).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FirmUpActivity.class.getName(), open.getComponent().getClassName());
        assertNull(open.getExtras());
        FirmUpActivity activity = Robolectric.buildActivity(FirmUpActivity.class, open).setup().get();
        // no extras: the version comes from the server's queryFirmUpgrade
        assertTrue(BatteryMonitor.runUntil(() -> shown(activity) instanceof HasNewFragment, 10_000));
        assertEquals(activity.getString(R.string.upgrade_version) + "9.0",
                ((TextView) activity.findViewById(R.id.new_firmware_version)).getText().toString());

        activity.findViewById(R.id.btn_upgrade).performClick();
        // A touch while the upgrade runs must bring the tips_upgrade_mcu toast, and back must not
        // finish the activity.
        touch(activity);
        assertEquals(activity.getString(R.string.tips_upgrade_mcu), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(BatteryMonitor.runUntil(() -> shown(activity) instanceof LastFirmwareFragment, 10_000));
        // The monitor must have received all 4 blocks the header declares and must now report
        // version 9.
        assertEquals(4, monitor.getBlocksReceived());
        assertEquals(9, monitor.getVersion());
        // Once the upgrade is done, a touch must add no toast, so the count is taken before it and
        // compared after.
        int toasts = ShadowToast.shownToastCount();
        touch(activity);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void upgradePromptOpensTheNewVersionWithoutAQuery() {
        Intent prompt = new Intent(RuntimeEnvironment.getApplication(), FirmUpActivity.class)
                .putExtra("vm", 9.5f).putExtra("url", "http://127.0.0.1/firmware/fw.bin").putExtra("fileType", "bin");
        FirmUpActivity activity = Robolectric.buildActivity(FirmUpActivity.class, prompt).setup().get();
        testutil.MainScreen.idle();
        assertTrue(shown(activity) instanceof HasNewFragment);
        assertEquals(activity.getString(R.string.upgrade_version) + "9.5",
                ((TextView) activity.findViewById(R.id.new_firmware_version)).getText().toString());
        // The version 9.5 shown above comes straight from the "vm" extra, and the server must have
        // had no queryFirmUpgrade request.
        assertTrue(server.received("queryFirmUpgrade").isEmpty());
        // not connected: upgrading asks for the device and leaves the screen usable
        activity.findViewById(R.id.btn_upgrade).performClick();
        assertEquals(activity.getString(R.string.please_connect_blue_device), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns whatever fragment sits in the layout_fw container, which the tests compare against
     * HasNewFragment and LastFirmwareFragment.
     */
    private static Object shown(FirmUpActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_fw);
    }

    private static void touch(FirmUpActivity activity) {
        long t = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN is dispatched, with no matching up event; that single down is what
        // the tests count on for the toast check.
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0);
        activity.dispatchTouchEvent(down);
    }
}
