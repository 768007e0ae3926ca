// Small stand-in for the request core of a runtime-permission library (PermissionX/XXPermissions-like): a headless
// android.app.Fragment asks the activity for the missing permissions and reports the answer to a callback.
package permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import callback.PermissionCallback;

public class PermissionFragment extends Fragment {
    private String[] permissions;
    private int requestCode;
    private PermissionCallback callback;

    static boolean granted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reports at once when everything is granted; otherwise asks for the missing permissions.
     * The callback may be null.
     */
    static void request(Activity activity, List<String> list, int requestCode, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String p : list) {
            if (!granted(activity, p)) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onResult(true, new ArrayList<>(list), new ArrayList<>());
            }
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = list.toArray(new String[0]);
        fragment.requestCode = requestCode;
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (permissions == null) {
            // recreated by the system after the request was made: nobody waits for it any more
            finish();
            return;
        }
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] perms, int[] results) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (granted(getActivity(), p)) {
                granted.add(p);
            } else {
                denied.add(p);
            }
        }
        PermissionCallback cb = callback;
        finish();
        if (cb != null) {
            cb.onResult(denied.isEmpty(), granted, denied);
        }
    }

    private void finish() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
