package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Puts the last fetched advertising id back in memory at start, before a new fetch ends.
 */
public class AdIdCache {

    public static void restore(Context context, SharedPreferences prefs) {
        AdSdkManager sdk = AdSdkManager.getInstance();
        if (StringUtils.isEmpty(sdk.googleAdId)) {
            sdk.googleAdId = prefs.getString(AdSdkManager.GOOGLE_AD_ID_CACHED, "");
        }
    }
}
