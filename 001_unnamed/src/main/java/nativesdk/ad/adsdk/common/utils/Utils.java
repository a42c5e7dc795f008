/*
 * Shared helpers for the ad code. The source id and the user agent are kept in the
 * "sdk_preference" file, which ResourceUpdateTask also writes its results to. The other helpers
 * convert dp to pixels, list installed packages and check connectivity.
 */
package nativesdk.ad.adsdk.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebSettings;

import java.util.HashSet;

public class Utils {
    static final String PREF = "sdk_preference";
    static final String KEY_SOURCE_ID = "source_id";
    static final String KEY_USER_AGENT = "user_agent";

    /**
     * Keeps the source id every ad request carries and the WebView's user agent sent with it.
     */
    public static void saveUserAgentAndSourceID(Context context, String sourceId) {
        // apply writes in the background. The user agent stored here is later sent as the
        // User-Agent header by NetworkUtils.fetchAd.
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit()
                .putString(KEY_USER_AGENT, WebSettings.getDefaultUserAgent(context))
                .putString(KEY_SOURCE_ID, sourceId).apply();
    }

    public static String getSourceID(Context context) {
        // This getter and the next both return an empty string until saveUserAgentAndSourceID has
        // run.
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString(KEY_SOURCE_ID, "");
    }

    public static String getUserAgent(Context context) {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString(KEY_USER_AGENT, "");
    }

    public static int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15 + 0.5, so 15; 3 dp gives 4.5
        // + 0.5, so 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static HashSet<String> getAllInstalledApps(Context context) {
        HashSet<String> apps = new HashSet<String>();
        // Flag 0 asks for basic package info only; the set keeps each package name once.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            apps.add(info.packageName);
        }
        return apps;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
