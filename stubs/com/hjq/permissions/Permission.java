// Stand-in for XXPermissions, com.hjq:xxpermissions (not served by any registry): permission
// name groups used by the app.
package com.hjq.permissions;

import android.Manifest;

/**
 * Permission name constants.
 */
public final class Permission {

    private Permission() {
    }

    /**
     * Groups of permissions that are asked for together.
     */
    public static final class Group {

        private Group() {
        }

        /** Reading and writing shared storage. */
        public static final String[] STORAGE = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
