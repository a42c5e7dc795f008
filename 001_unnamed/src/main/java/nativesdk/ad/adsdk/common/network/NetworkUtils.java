/*
 * Fetches the ad list in one blocking HTTP GET. fetchAd builds the query from its arguments plus
 * the app package, OS version and language. It sends the request with the saved user agent and
 * parses the JSON body into FetchAdResult. Any status other than 200 and any exception are logged
 * and returned as null, which FetchAdResult.isFailed counts as a failure.
 */
package nativesdk.ad.adsdk.common.network;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import nativesdk.ad.adsdk.common.network.data.FetchAdResult;
import nativesdk.ad.adsdk.common.utils.L;
import nativesdk.ad.adsdk.common.utils.Utils;

public class NetworkUtils {
    /**
     * Used for both the connect and the read timeout; when either runs out, the exception path
     * below returns null.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Asks the ad server for its ad list (blocking; callers run it in a task). Returns null when the request
     * fails.
     *
     * @param exclude   packages the server should leave out
     * @param creatives the creative (animation) version asked for
     * @param market    the store the ads lead to, e.g. "google"
     */
    public static FetchAdResult fetchAd(Context context, String sourceId, String exclude, int limit, int creatives,
                                        String market) {
        // The builder URL-encodes each query value.
        String url = Uri.parse(Urls.AD_LIST_URL).buildUpon()
                .appendQueryParameter("sourceid", sourceId)
                .appendQueryParameter("exclude", exclude)
                .appendQueryParameter("limit", String.valueOf(limit))
                .appendQueryParameter("creatives", String.valueOf(creatives))
                .appendQueryParameter("market", market)
                .appendQueryParameter("pkg", context.getPackageName())
                .appendQueryParameter("os", "android")
                .appendQueryParameter("osv", Build.VERSION.RELEASE)
                .appendQueryParameter("language", Locale.getDefault().getLanguage())
                .build().toString();
        L.d("fetchAd", url);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // This is an empty string until Utils.saveUserAgentAndSourceID has run.
            conn.setRequestProperty("User-Agent", Utils.getUserAgent(context));
            // Any status other than 200 ends the call with null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                L.e("fetchAd: HTTP " + conn.getResponseCode());
                return null;
            }
            Reader in = new InputStreamReader(conn.getInputStream(), "UTF-8");
            try {
                // Gson reads straight from the stream; malformed JSON throws, is caught below and
                // also gives null.
                return new Gson().fromJson(in, FetchAdResult.class);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            L.e("fetchAd: " + e);
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early return on a bad status.
                conn.disconnect();
            }
        }
    }
}
