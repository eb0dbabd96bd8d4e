// Stand-in for XXPermissions, com.hjq:xxpermissions (not served by any registry): the result
// callback of a permission request made with XXPermissions.with(activity)...request(callback).
package com.hjq.permissions;

import java.util.List;

/**
 * Receives the outcome of one permission request. Both methods run on the main thread.
 */
public interface OnPermissionCallback {

    /**
     * Called with the permissions that are granted.
     *
     * @param permissions the granted permissions
     * @param all         true when every requested permission is granted
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * Called with the permissions that are denied. Does nothing unless overridden.
     *
     * @param permissions the denied permissions
     * @param never       true when no denied permission may be asked for again with a rationale
     *                    (the system will no longer show its dialog, only the settings page helps)
     */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
