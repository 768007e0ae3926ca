/*
 * The start command (README): the host's part of starting the app, and no more. It is not a test of
 * the app. It runs the real app under Robolectric with the stand-in server and the stand-in battery
 * monitor: MyApp, then StartActivity through its own flow (privacy dialog, agree) into MainActivity,
 * starts the BleService that MainActivity asks for (as Android would), lets the monitor advertise, and
 * saves a PNG of each screen it reaches under target/screens/.
 *   mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.activity.MainActivity;
import com.dc.battery.monitor2_ancel.activity.StartActivity;
import com.dc.battery.monitor2_ancel.ble.BleService;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {
    private static final File SCREENS = new File("target/screens");

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            run();
        } finally {
            server.stop();
        }
    }

    private void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        BatteryMonitor monitor = BatteryMonitor.install("AA:BB:CC:DD:EE:01");
        monitor.setVersion(8);
        monitor.setMode(1, 2);
        monitor.addHistory(12.50f, 2);
        monitor.addHistory(12.90f, 0);
        monitor.addHistory(12.90f, 0);
        monitor.addHistory(12.40f, 3);
        SCREENS.mkdirs();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        save(privacy.getWindow().getDecorView(), "1-start-privacy");
        privacy.findViewById(R.id.agree).performClick();
        BatteryMonitor.runUntil(() -> false, 200);

        Intent next;
        do {
            next = shadowOf(start).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(BleService.class, service).create().startCommand(0, 1);
        monitor.advertise();
        BatteryMonitor.runUntil(() -> BleService.connected && BleService.isHistoryReady(), 20000);
        monitor.setLive(12.34f, 1, 80);
        monitor.sendLive();
        BatteryMonitor.runUntil(() -> false, 1000);

        String[] tabs = {"2-main-voltage", "3-main-cranking", "4-main-charging", "5-main-trip"};
        TabLayout tabLayout = main.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.length; i++) {
            tabLayout.getTabAt(i).select();
            BatteryMonitor.runUntil(() -> false, 500);
            save(main, tabs[i]);
        }
        System.out.println("AppStart: connected=" + BleService.connected + ", screens in " + SCREENS.getAbsolutePath());
    }

    private static void save(Activity activity, String name) throws Exception {
        save(activity.getWindow().getDecorView(), name);
    }

    private static void save(View root, String name) throws Exception {
        int width = 1080, height = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
