/*
 * Robolectric tests of StartActivity's launch flow. On first launch a privacy dialog is shown: its
 * agree button stores the SPUtils flag first_tip_privacy and opens MainActivity, its disagree
 * button finishes without doing either, and the two links in its text open WebActivity. When the
 * flag is already set, no dialog appears and MainActivity opens after a delay. One test also
 * starts MainActivity from the received intent to check that it starts BleService.
 */
package com.dc.battery.monitor2_ancel.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.blankj.utilcode.util.SPUtils;
import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.ble.BleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * Drains the started-activity queue, skipping intents that have no component, and returns the
     * first class name found, or null once the queue is empty.
     */
    private static String startedClass(android.app.Activity activity) {
        // Skips the permission request that the first launch also starts.
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstLaunchAgreeStoresFlagOpensMainWhichStartsTheService() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.agree).performClick();
        // Runs the work posted to the main looper, so the started activity and the finish can be
        // seen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(SPUtils.getInstance().getBoolean("first_tip_privacy"));

        // Builds MainActivity from the exact intent StartActivity sent, then reads the first
        // service the application started.
        Robolectric.buildActivity(MainActivity.class, next).setup();
        Application app = RuntimeEnvironment.getApplication();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BleService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void firstLaunchDisagreeClosesWithoutStoringTheFlag() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.disagree).performClick();
        assertTrue(activity.isFinishing());
        // After disagree no activity with a component is started and the flag stays false.
        assertNull(startedClass(activity));
        assertFalse(SPUtils.getInstance().getBoolean("first_tip_privacy"));
    }

    @Test
    public void privacyAndTermsLinksOpenWebPages() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.text);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // The dialog text must hold exactly two clickable spans.
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            // Calls each span's onClick directly instead of touching the text; every link must
            // start WebActivity with an http URL extra.
            link.onClick(text);
            Intent web = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            assertTrue(web.getStringExtra("url").startsWith("http"));
        }
    }

    @Test
    public void laterLaunchOpensMainAfterOneSecond() {
        SPUtils.getInstance().put("first_tip_privacy", true);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        // Half a second of looper time must not yet open MainActivity.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertNull(startedClass(activity));
        long end = System.currentTimeMillis() + 5000;
        String started = null;
        // Steps the looper 100 ms at a time, for at most 5 s of wall-clock time, until an activity
        // is started.
        while (started == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            started = startedClass(activity);
        }
        assertEquals(MainActivity.class.getName(), started);
        assertTrue(activity.isFinishing());
    }
}
