package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The time the ad SDK last started, kept in its preferences.
 */
public class CacheTimestamps {

    static final String KEY = "cache_timestamp";

    public static long read(SharedPreferences prefs) {
        return prefs.getLong(KEY, 0L);
    }

    public static void write(Context context, SharedPreferences prefs) {
        prefs.edit().putLong(KEY, System.currentTimeMillis()).apply();
    }
}
