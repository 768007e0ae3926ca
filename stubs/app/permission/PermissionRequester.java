// Small stand-in for a runtime-permission library (XXPermissions-like: with(activity).permission(p).request(cb)).
package permission;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import callback.PermissionCallback;

public final class PermissionRequester {
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public static PermissionRequester with(Activity activity) {
        return new PermissionRequester(activity);
    }

    public PermissionRequester permission(String permission) {
        permissions.add(permission);
        return this;
    }

    /** The callback may be null. */
    public void request(PermissionCallback callback) {
        PermissionFragment.request(activity, permissions, 2, callback);
    }
}
