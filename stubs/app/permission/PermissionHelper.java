// Small stand-in for a runtime-permission library (PermissionX-like: isGranted, with(activity).permissions(..).request(cb)).
package permission;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import callback.PermissionCallback;

public final class PermissionHelper {
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public static boolean isGranted(Context context, String permission) {
        return PermissionFragment.granted(context, permission);
    }

    public static PermissionHelper with(Activity activity) {
        return new PermissionHelper(activity);
    }

    public PermissionHelper permissions(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    /** The callback may be null. */
    public void request(PermissionCallback callback) {
        PermissionFragment.request(activity, permissions, 1, callback);
    }
}
