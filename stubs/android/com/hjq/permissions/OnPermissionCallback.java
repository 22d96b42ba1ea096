/*
 * Stand-in for XXPermissions' callback (com.hjq.permissions), which no registry serves.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** all: every requested permission is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** never: refused for good, only the system settings can grant them now. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
