/*
 * Checks that FeedBackActivity refuses a blank description or a malformed email with a toast, and
 * that valid input reaches the server's "feedback" endpoint with trimmed fields before the
 * activity finishes. The test registers itself on the default EventBus only after the activity is
 * set up, records the type of each BMMessage it receives, and expects type 20030 among them.
 * tearDown unregisters it and stops the server that setUp started.
 */
package com.dc.battery.monitor2_ancel.activity;

import static org.junit.Assert.*;
import static testutil.UiTests.reset;

import android.widget.EditText;
import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.bean.BMMessage;
import host.*;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.greenrobot.eventbus.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;
import testutil.MainScreen;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
    private StandInServer server;
    public final List<Integer> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        reset();
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe
    public void onEvent(BMMessage<?> message) {
        events.add(message.type);
    }

    @Test
    public void submitNeedsTextAndEmailThenReachesTheServer() {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EventBus.getDefault().register(this);
        activity.findViewById(R.id.connectQuestion).performClick();
        MainScreen.idle();

        // Each row holds a description, an email and the toast it should cause. A single space
        // counts as an empty description, and an address with no dot after the @ is refused.
        String[][] refused = {{" ", "me@example.com", activity.getString(R.string.feedback_des_empty)},
                {"It drops the link", "me@example", activity.getString(R.string.feedback_email_error)}};
        for (String[] r : refused) {
            submit(activity, r[0], r[1]);
            assertEquals(r[2], ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
        }
        // Neither refused attempt may have sent anything to the server.
        assertTrue(server.received("feedback").isEmpty());

        submit(activity, "It drops the link", " me@example.com ");
        // Sending is asynchronous, so the test waits up to 10 s for the activity to finish. The
        // email, typed with surrounding spaces, must arrive trimmed, and type is sent as "2".
        assertTrue(BatteryMonitor.runUntil(activity::isFinishing, 10_000));
        StandInServer.Received sent = server.received("feedback").get(0);
        assertEquals("It drops the link", sent.params.get("content"));
        assertEquals("me@example.com", sent.params.get("email"));
        assertEquals("2", sent.params.get("type"));
        assertTrue(events.contains(20030));
    }

    private static void submit(FeedBackActivity activity, String text, String email) {
        ((EditText) activity.findViewById(R.id.et_question_des)).setText(text);
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        activity.findViewById(R.id.btn_feedback_submit).performClick();
        MainScreen.idle();
    }
}
