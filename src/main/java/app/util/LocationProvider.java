/*
 * Hands callers the most recent last-known device location, or null when neither fine nor coarse
 * location permission is granted, no location service is available, or no enabled provider has a
 * fix. The lookup is synchronous: requestLocation calls the callback at once on the caller's
 * thread, and no new fix is ever requested.
 */
package app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dc.battery.monitor2_ancel.app.MyApp;

/**
 * 获取最近一次的位置(没有定位权限或没有位置时为 null)
 */
public class LocationProvider {

    public interface Callback {
        void onLocation(@Nullable Location location);
    }

    private static final LocationProvider INSTANCE = new LocationProvider();

    public static LocationProvider getInstance() {
        return INSTANCE;
    }

    public void requestLocation(Callback callback) {
        callback.onLocation(getLastLocation());
    }

    /**
     * The newest last-known fix over the enabled providers.
     */
    @SuppressLint("MissingPermission")
    private Location getLastLocation() {
        Context context = MyApp.getInstance();
        // Either permission is enough; null is returned only when both are denied.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        // getProviders(true) lists only enabled providers, and the fix with the latest timestamp
        // wins, so on a tie the provider listed first is kept.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
