// Stand-in for Tencent Bugly's CrashReport (the served crashreport 2.6.6 AAR is empty): a reporting service, so the set-up calls are accepted and nothing is sent.
package com.tencent.bugly.crashreport;

import android.content.Context;

/**
 * Does nothing, unlike Bugly, which starts crash capture and reporting here.
 */
public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }

    public static void setAppChannel(Context context, String channel) {
    }

    public static void setAppVersion(Context context, String version) {
    }
}
