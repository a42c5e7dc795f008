/*
 * Thin wrapper over android.util.Log that tags every message "AdSdk". The two-argument d joins the
 * message and the value with a space.
 */
package nativesdk.ad.adsdk.common.utils;

import android.util.Log;

/**
 * The SDK's log, all under one tag.
 */
public class L {
    private static final String TAG = "AdSdk";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String msg, Object value) {
        Log.d(TAG, msg + " " + value);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
