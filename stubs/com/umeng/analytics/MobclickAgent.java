// Stand-in for the Umeng analytics SDK (not served by any registry): a host service, so nothing is
// counted or sent; the calls only let the app's code run.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    /** There are no online parameters here: every key reads as "" (callers call equals on it). */
    public static String getConfigParams(Context context, String key) {
        return "";
    }
}
