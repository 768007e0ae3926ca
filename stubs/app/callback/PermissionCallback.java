// Small stand-in for a runtime-permission library's result callback (PermissionX-like RequestCallback).
package callback;

import java.util.List;

public interface PermissionCallback {
    /**
     * @param granted           true when every requested permission is granted
     * @param permissions       the granted permissions
     * @param otherPermissions  the denied permissions
     */
    void onResult(boolean granted, List<String> permissions, List<String> otherPermissions);
}
