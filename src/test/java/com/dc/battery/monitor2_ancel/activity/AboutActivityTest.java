/*
 * Checks AboutActivity's links, and two small pages opened from SettingActivity, under
 * Robolectric. The about test compares the version text with the installed versionName and clicks
 * each page row to follow the intent it starts. It loads the first page into a WebActivity to see
 * its WebView load the same url, then checks the feedback and store intents. The other tests open
 * DescriptionActivity and SoftWareActivity and check that their back button finishes them. reset()
 * runs before each test.
 */
package com.dc.battery.monitor2_ancel.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testutil.UiTests.reset;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import com.dc.battery.monitor2_ancel.R;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import testutil.MainScreen;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Before
    public void setUp() {
        reset();
    }

    @Test
    public void showsVersionAndOpensPagesFeedbackAndStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertNotNull(version);
        assertEquals(about.getString(R.string.version_app, version),
                ((TextView) about.findViewById(R.id.version_app)).getText().toString());

        // pages and titles are parallel arrays: the row at index i must open a WebActivity whose
        // "title" extra is the string titles[i].
        int[] pages = {R.id.private_policy, R.id.activity_about_tv_proxy_5, R.id.faq};
        int[] titles = {R.string.private_policy, R.string.term_service, R.string.faq_activity_title};
        for (int i = 0; i < pages.length; i++) {
            Intent web = click(about, pages[i]);
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(about.getString(titles[i]), web.getStringExtra("title"));
            assertTrue(web.getStringExtra("url").startsWith("http"));
            // Only the first page is actually built, to show that WebActivity loads its url extra
            // into its WebView.
            if (i == 0) {
                WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
                assertEquals(web.getStringExtra("url"), shadowOf(testutil.UiTests.find(page.getWindow().getDecorView(), WebView.class))
                        .getLastLoadedUrl());
            }
        }
        assertEquals(FeedBackActivity.class.getName(), click(about, R.id.feedback).getComponent().getClassName());
        Intent store = click(about, R.id.rate);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    /**
     * Clicks the view, idles through MainScreen, and returns the next intent the application
     * recorded as started, or null if none was.
     */
    private static Intent click(AboutActivity about, int id) {
        about.findViewById(id).performClick();
        MainScreen.idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void descriptionShowsTitleAndText() {
        SettingActivity from = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // open must start DescriptionActivity with the two strings, which it then shows in title
        // and tv_des.
        DescriptionActivity.open(from, "Charging", "How the test works");
        Intent intent = shadowOf(from).getNextStartedActivity();
        DescriptionActivity page = Robolectric.buildActivity(DescriptionActivity.class, intent).setup().get();
        assertEquals("Charging", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("How the test works", ((TextView) page.findViewById(R.id.tv_des)).getText().toString());
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void softwarePageOpensFromSettings() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.software).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SoftWareActivity.class.getName(), intent.getComponent().getClassName());
        SoftWareActivity page = Robolectric.buildActivity(SoftWareActivity.class, intent).setup().get();
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }
}
