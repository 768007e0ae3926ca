/*
 * Drives AboutActivity's hidden export under Robolectric and reads back the workbook it shares.
 * Each test seeds the DAO singletons for a saved device, taps the version row in a timed pattern
 * to open a debug list, picks a month in the date picker, and then opens the shared file with jxl.
 * setUp resets the singletons, runs Rx io work on the trampoline so the export completes inside
 * the looper idles, and stores MAC as the last device, named "My Car". tearDown restores the
 * default time zone and the Rx hooks so the Berlin test cannot affect the others. Months are
 * zero-based Calendar months throughout, so 1 is February.
 */
package com.dc.battery.monitor2_ancel.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import app.db.BatteryInfoStore;
import app.db.ChargeTestDao;
import app.db.CrankTestDao;
import app.db.HistoricalVoltageDao;
import app.db.RecordDao;
import app.util.BleUtils;

import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.bean.BatteryInfo;
import com.dc.battery.monitor2_ancel.bean.ChargeTestResultBean;
import com.dc.battery.monitor2_ancel.bean.CrankTestResultBean;
import com.dc.battery.monitor2_ancel.bean.HistoricalVoltage;
import com.dc.battery.monitor2_ancel.bean.RecordBean;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import jxl.Sheet;
import jxl.Workbook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import testutil.Reset;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityExportTest {
    /**
     * Saved as the last device in setUp; data saved under any other address must stay out of the
     * export.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    /**
     * Captured when the test instance is built, before any test changes the default, so tearDown
     * can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        Reset.singletons();
        // The trampoline runs scheduled io work at once on the calling thread, so by the time the
        // main looper is idled the file is written and the chooser has been started.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        BleUtils.saveLastMac(MAC);
        BatteryInfo info = new BatteryInfo();
        info.batteryName = "My Car";
        // Going by the assertions below, this battery name becomes the prefix of the shared file's
        // name and the contents of the name cell in the history sheet.
        BatteryInfoStore.getInstance().save(MAC, info, true);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        RxJavaPlugins.reset();
    }

    /**
     * Gives epoch millis for a local hour in the current default zone, with a zero-based month, so
     * at(2023, 1, 10, 9) is 10 February 2023 09:00. clear() drops the seconds and millis of "now",
     * so equal arguments always give equal timestamps.
     */
    private static long at(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hour, 0);
        return c.getTimeInMillis();
    }

    private static CrankTestResultBean crank(long time, float volt, int status) {
        CrankTestResultBean b = new CrankTestResultBean();
        b.testTime = time;
        b.voltage = volt;
        b.status = status;
        return b;
    }

    /**
     * stallTime is start plus the minutes in millis, so 30 minutes adds 1,800,000 ms; driveTime
     * keeps the plain minutes, which the trips sheet prints.
     */
    private static RecordBean record(long start, int minutes) {
        RecordBean r = new RecordBean();
        r.startTime = start;
        r.stallTime = start + minutes * 60000L;
        r.driveTime = minutes;
        return r;
    }

    private static HistoricalVoltage point(long time, float volt) {
        HistoricalVoltage v = new HistoricalVoltage();
        v.time = time;
        v.voltage = volt;
        v.type = 1;
        return v;
    }

    /**
     * Depth-first search of the view tree for the first ListView, returning null if there is none.
     * For a leaf that is not a ViewGroup the loop condition fails at once.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tapVersion(AboutActivity activity) {
        activity.findViewById(R.id.version).performClick();
        // Moves the main looper clock on by 100 ms after each click, so the tap-timing check sees
        // a real gap between taps.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Opens About, taps the version row, picks the month in the picker and lets the export run. */
    private AboutActivity exportMonth(int year, int month) {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Two quick taps, or taps spread over more than a second, open nothing.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        tapVersion(activity);
        // After this 1200 ms pause the first tap is more than a second old. The two taps that
        // follow, 100 ms apart, show no AlertDialog; the next quick tap opens the debug dialog.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        tapVersion(activity);
        tapVersion(activity);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        tapVersion(activity);
        AlertDialog debug = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(debug.isShowing());
        ListView items = findList(debug.getWindow().getDecorView());
        // The export entry must be item 0 of the debug list, because the click below is sent for
        // position 0.
        assertEquals(activity.getString(R.string.export_chart), items.getAdapter().getItem(0));
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        Calendar now = Calendar.getInstance();
        // The picker must open on the current month; this is checked before the year and month are
        // overwritten with the requested ones.
        assertEquals(now.get(Calendar.MONTH), ((NumberPicker) picker.findViewById(R.id.date_pick_month)).getValue());
        ((NumberPicker) picker.findViewById(R.id.date_pick_year)).setValue(year);
        ((NumberPicker) picker.findViewById(R.id.date_pick_month)).setValue(month);
        picker.findViewById(R.id.date_pick_confirm).performClick();
        // Idling runs the confirm handler and, with the trampoline scheduler, the whole export,
        // before the picker is checked as dismissed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.isShowing());
        return activity;
    }

    @Test
    public void exportWritesTheMonthsSheetsAndSharesTheWorkbook() throws Exception {
        // February 2023 has 28 days: the tests of 1 March belong to the next report.
        CrankTestDao.getInstance().save(MAC, at(2023, 1, 10, 9), crank(at(2023, 1, 10, 9), 9.8f, 2));
        CrankTestDao.getInstance().save(MAC, at(2023, 2, 1, 0), crank(at(2023, 2, 1, 0), 7.1f, 1));
        // This February test belongs to a second address, so it must not appear: the export reads
        // only the last device's data.
        CrankTestDao.getInstance().save("AA:BB:CC:DD:EE:02", at(2023, 1, 11, 9), crank(at(2023, 1, 11, 9), 8f, 1));
        ChargeTestResultBean charge = new ChargeTestResultBean();
        charge.testTime = at(2023, 1, 15, 18);
        charge.idleVolt = 12.7f;
        charge.highVolt = 14.2f;
        charge.status = 1;
        ChargeTestDao.getInstance().save(MAC, charge.testTime, charge);
        // Two trips on the same day, of 30 and 45 minutes; the sheet is expected to list the later
        // one first and to total 75.
        RecordDao.getInstance().saveAll(MAC, Arrays.asList(record(at(2023, 1, 20, 7), 30), record(at(2023, 1, 20, 17), 45)));
        HistoricalVoltageDao.getInstance().saveAll(MAC,
                Arrays.asList(point(at(2023, 1, 3, 10), 12.61f), point(at(2023, 1, 3, 11), 12.55f)));

        AboutActivity activity = exportMonth(2023, 1);

        // The export shares the file through a chooser that wraps an ACTION_SEND with the Excel
        // MIME type and carries the file as EXTRA_STREAM.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/vnd.ms-excel", send.getType());
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(file.getName().startsWith("My Car"));

        Workbook book = Workbook.getWorkbook(file);
        assertEquals(4, book.getNumberOfSheets());
        Sheet history = book.getSheet(0);
        assertTrue(history.getName().startsWith("Voltage history"));
        // jxl addresses cells as (column, row), and each written value is wrapped in tab
        // characters, so every expected string has a leading and a trailing tab. Voltage points
        // start at row 5.
        assertEquals("\tMy Car\t", history.getCell(0, 2).getContents());
        assertEquals("\t12.61\t", history.getCell(1, 5).getContents());
        assertEquals("\t12.55\t", history.getCell(1, 6).getContents());

        Sheet crank = book.getSheet(1);
        assertTrue(crank.getName().startsWith("Cranking tests"));
        // Data rows start at row 2, as the cell checks below show, so 3 rows means exactly one
        // cranking test.
        assertEquals("one test of the month, none of 1 March or of another device", 3, crank.getRows());
        // Voltages are printed with two decimals and a V suffix, so 9.8f becomes "9.80V", and
        // status 2 shows the strong_energy text.
        assertEquals("\t9.80V\t", crank.getCell(1, 2).getContents());
        assertEquals("\t" + activity.getString(R.string.strong_energy) + "\t", crank.getCell(2, 2).getContents());

        Sheet chargeSheet = book.getSheet(2);
        assertTrue(chargeSheet.getName().startsWith("Charging tests"));
        assertEquals("\t12.70V\t", chargeSheet.getCell(1, 2).getContents());
        assertEquals("\t14.20V\t", chargeSheet.getCell(2, 2).getContents());
        assertEquals("\t" + activity.getString(R.string.good) + "\t", chargeSheet.getCell(3, 2).getContents());

        Sheet trips = book.getSheet(3);
        assertTrue(trips.getName().startsWith("Trips"));
        // The 17:00 trip of 45 minutes sits in row 2, above the 07:00 trip of 30 minutes. Row 4
        // holds the total 30 + 45 = 75. Minute cells carry a space before the closing tab.
        assertEquals("\t45 \t", trips.getCell(2, 2).getContents());
        assertEquals("\t30 \t", trips.getCell(2, 3).getContents());
        assertEquals("\t" + activity.getString(R.string.total) + "\t", trips.getCell(0, 4).getContents());
        assertEquals("\t75 \t", trips.getCell(2, 4).getContents());
        book.close();
    }

    @Test
    public void monthWithoutDataOfTheLastDeviceShowsNoData() {
        // Only the other device has January data, so the export for MAC finds nothing: it shows
        // the no_data toast and starts no chooser.
        CrankTestDao.getInstance().save("AA:BB:CC:DD:EE:02", at(2023, 0, 11, 9), crank(at(2023, 0, 11, 9), 8f, 1));
        AboutActivity activity = exportMonth(2023, 0);
        assertEquals(activity.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void monthEndsAtLocalMidnightAcrossDaylightSaving() throws Exception {
        // March 2023 in Berlin has a 23-hour day: the report ends at 1 April 00:00 local time.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        // The two tests fall at 31 March 23:30 and 1 April 00:30 local time. An end taken as 31 ×
        // 24 hours after 1 March 00:00 would reach 1 April 01:00 summer time and take in the 00:30
        // test as well; the three-row check rules that out.
        long lastEvening = at(2023, 2, 31, 23) + 30 * 60000L;
        long nextNight = at(2023, 3, 1, 0) + 30 * 60000L;
        CrankTestDao.getInstance().save(MAC, lastEvening, crank(lastEvening, 9.1f, 1));
        CrankTestDao.getInstance().save(MAC, nextNight, crank(nextNight, 9.2f, 1));
        AboutActivity activity = exportMonth(2023, 2);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Workbook book = Workbook.getWorkbook(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
        // Exactly one test row is left, and the value check below confirms it is the 9.10V test
        // from 31 March.
        assertEquals(3, book.getSheet(1).getRows());
        assertEquals("\t9.10V\t", book.getSheet(1).getCell(1, 2).getContents());
        book.close();
    }
}
