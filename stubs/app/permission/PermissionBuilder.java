// Small stand-in for a runtime-permission request builder (permission library): asks an activity for permissions,
// optionally explaining them first and sending the user to the app's settings after a lasting refusal.
package permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class PermissionBuilder {
    private Context context;
    private int requestCode;
    private List<String> permissions = new ArrayList<>();
    private boolean showRationale;
    private boolean goToSettings;
    private boolean checkAll = true;

    private PermissionBuilder() {
    }

    /** A new builder for each request. */
    public static PermissionBuilder getInstance() {
        return new PermissionBuilder();
    }

    public PermissionBuilder with(Context context) {
        this.context = context;
        return this;
    }

    public PermissionBuilder setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionBuilder setPermissions(List<String> permissions) {
        this.permissions = new ArrayList<>(permissions);
        return this;
    }

    /** Explain the permissions in a dialog first when the system says an explanation is due. */
    public PermissionBuilder setShowRationale(boolean showRationale) {
        this.showRationale = showRationale;
        return this;
    }

    /** Open the app's settings page when a permission stays refused for good. */
    public PermissionBuilder setGoToSettings(boolean goToSettings) {
        this.goToSettings = goToSettings;
        return this;
    }

    /** true: every permission is needed; false: one granted permission is enough. */
    public PermissionBuilder setCheckAll(boolean checkAll) {
        this.checkAll = checkAll;
        return this;
    }

    public void request() {
        if (!(context instanceof Activity)) {
            Log.w("PermissionBuilder", "permissions can only be asked for from an activity");
            return;
        }
        final Activity activity = (Activity) context;
        boolean anyGranted = false;
        boolean rationale = false;
        for (String p : permissions) {
            if (PermissionFragment.granted(activity, p)) {
                anyGranted = true;
            } else if (activity.shouldShowRequestPermissionRationale(p)) {
                rationale = true;
            }
        }
        if (!checkAll && anyGranted) {
            return;
        }
        if (showRationale && rationale) {
            new AlertDialog.Builder(activity)
                    .setMessage(labels(activity))
                    .setPositiveButton(android.R.string.ok, (d, w) -> ask(activity))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            ask(activity);
        }
    }

    private void ask(final Activity activity) {
        PermissionFragment.request(activity, permissions, requestCode, (granted, grantedList, denied) -> {
            if (!goToSettings || denied.isEmpty() || (!checkAll && !grantedList.isEmpty())) {
                return;
            }
            for (String p : denied) {
                if (!activity.shouldShowRequestPermissionRationale(p)) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                    return;
                }
            }
        });
    }

    /** The permissions' readable labels, one a line. */
    private String labels(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        StringBuilder sb = new StringBuilder();
        for (String p : permissions) {
            CharSequence label = p;
            try {
                label = pm.getPermissionInfo(p, 0).loadLabel(pm);
            } catch (PackageManager.NameNotFoundException ignored) {
                // the raw name is shown
            }
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(label);
        }
        return sb.toString();
    }
}
