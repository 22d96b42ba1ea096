/*
 * Plain stand-in for the Bugly crash-report service (com.tencent.bugly.crashreport): only the members
 * this app calls. It keeps the app id and the user data in this process and sends nothing anywhere.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CrashReport {
    private static volatile String appId;
    private static volatile boolean debug;
    private static final Map<String, String> userData = Collections.synchronizedMap(new HashMap<>());

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        CrashReport.appId = appId;
        CrashReport.debug = isDebug;
    }

    public static void putUserData(Context context, String key, String value) {
        userData.put(key, value);
    }
}
