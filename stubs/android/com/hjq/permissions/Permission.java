/*
 * Stand-in for XXPermissions' permission names (com.hjq.permissions), which no registry serves.
 */
package com.hjq.permissions;

public final class Permission {
    public static final class Group {
        public static final String[] BLUETOOTH = new String[]{"android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_ADVERTISE"};
    }
}
