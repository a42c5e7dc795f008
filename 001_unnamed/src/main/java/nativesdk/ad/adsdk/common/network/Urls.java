package nativesdk.ad.adsdk.common.network;

import android.content.Context;
import android.net.Uri;

import nativesdk.ad.adsdk.modules.webviewad.AdViewSettings;

/**
 * The ad server's addresses. They are settings: each is read from a system property, with the value below as
 * the default.
 */
public class Urls {
    public static final String AD_LIST_URL = System.getProperty("rendalia.adwall.url", "http://adwall.ad-service.example/ads");
    /** The wall pictures are fetched as RESOURCE_URL + file name. */
    public static final String RESOURCE_URL = System.getProperty("rendalia.adwall.res.url", "http://adwall.ad-service.example/res/");
    public static final String WEBVIEW_AD_URL = System.getProperty("rendalia.adwall.webview.url", "http://adwall.ad-service.example/webview");

    /** The WebView ad page for these settings: show type, app count, which fields to show and the colours. */
    public static String buildWebviewAdUrl(Context context, AdViewSettings s, String sourceId) {
        return Uri.parse(WEBVIEW_AD_URL).buildUpon()
                .appendQueryParameter("sourceid", sourceId)
                .appendQueryParameter("pkg", context.getPackageName())
                .appendQueryParameter("type", String.valueOf(s.getShowType()))
                .appendQueryParameter("appcount", String.valueOf(s.getAppCount()))
                .appendQueryParameter("rect", s.getWidthDip() + "x" + s.getHeightDip())
                .appendQueryParameter("icon", flag(s.isNeedIcon()))
                .appendQueryParameter("title", flag(s.isNeedTitle()))
                .appendQueryParameter("rating", flag(s.isNeedRating()))
                .appendQueryParameter("cat", flag(s.isNeedCat()))
                .appendQueryParameter("size", flag(s.isNeedSize()))
                .appendQueryParameter("btn", flag(s.isNeedBtn()))
                .appendQueryParameter("installs", flag(s.isNeedInstalls()))
                .appendQueryParameter("reviewnum", flag(s.isNeedReviewNum()))
                .appendQueryParameter("wbc", nullToEmpty(s.getMainBackColor()))
                .appendQueryParameter("bbc", nullToEmpty(s.getBlockBackColor()))
                .appendQueryParameter("atc", nullToEmpty(s.getAppTitleColor()))
                .appendQueryParameter("bbc1", nullToEmpty(s.getButtonBackColor()))
                .appendQueryParameter("btc", nullToEmpty(s.getButtonTextColor()))
                .build().toString();
    }

    private static String flag(boolean b) {
        return b ? "1" : "0";
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
