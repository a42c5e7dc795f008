/*
 * Builds ad request URLs by appending query parameters to a base URL, and fetches and parses the
 * native ad response. requestNativeAd logs any failure, whether in the fetch or the JSON parse,
 * and returns null instead. buildAdUrl covers banner and fullscreen requests, while the native
 * path here uses buildNativeAdUrl.
 */
package unnamed;

import android.content.Context;

import com.rendalia.ad.sdk.av.AvNativeAdResponse;
import com.google.gson.Gson;

import java.net.URLEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AvUrlUtil {
    final static Logger LOG = LoggerFactory.getLogger("AvUtil");

    /**
     * Fetches synchronously on the calling thread; AvAdLoader calls it from a worker thread. It
     * catches Throwable, so every failure in the fetch or the parse results in null.
     */
    public static AvNativeAdResponse requestNativeAd(Context context, String url,
                                                     String sid, String gpid, String reqid) {

        try {
            String text = HttpUtil.fetchText(buildNativeAdUrl(context, url, sid, gpid, reqid));
            LOG.debug("getNativeAd:" + text);
            // Gson returns null for empty text, which callers treat the same as a failed request.
            return new Gson().fromJson(text, AvNativeAdResponse.class);
        } catch (Throwable e) {
            LOG.warn("getNativeAd failed", e);
        }
        return null;
    }

    /**
     * The base URL must not already carry a query string, because "?" is added unconditionally.
     * Only the user agent is URL-encoded; the other values are appended as they are, and appid
     * fills both gpid and googleadid.
     */
    public static String buildNativeAdUrl(Context context, String baseUrl, String sid, String appid, String reqid) {
        StringBuilder sb = new StringBuilder(baseUrl);
        sb.append("?type=native");
        sb.append("&sourceid=" + sid);
        sb.append("&reqid=" + reqid);
        sb.append("&deviceid=" + DeviceProperties.getInstance().getDeviceId());
        sb.append("&sdkversion=" + android.os.Build.VERSION.RELEASE);
        sb.append("&pkg=" + AppUtils.getPackageName(context));
        sb.append("&pkgv=" + AppUtils.getVersionName(context));
        sb.append("&os=android");
        sb.append("&language=" + AppUtils.getLanguage(context));
        sb.append("&useragent=" + URLEncoder.encode(AppUtils.getUserAgent(context)));

        sb.append("&gpid=" + appid);
        sb.append("&googleadid=" + appid); // google ad id/advertising id
        sb.append("&androidid=" + AppUtils.getAndroidId(context));

        // Fixed tail appended verbatim after the per-request values.
        sb.append("&operator=life%3A%29&hasfb=1&hasgp=1&debug_preferadv=inmobi&operator=&ms=&bbc=&atc=&bbc1=&btc=&icon=0&title=0&rating=0&cat=0&size=0&btn=0&installs=0&reviewnum=0&wbc=&appcount=0&rect=360x100&debug=1&preview=1");
        LOG.debug("createNativeAdUrl:" + sb.toString());
        return sb.toString();
    }

    /**
     * showBanner selects both the type and the size: banner with 320x50, or fullscreen with
     * 320x480.
     */
    public static String buildAdUrl(Context context, String baseUrl, String sid, boolean showBanner, String appid, String reqid) {
        StringBuilder sb = new StringBuilder(baseUrl);
        sb.append("?type=" + (showBanner ? "banner" : "fullscreen"));
        sb.append("&sourceid=" + sid);
        sb.append("&googleadid=" + appid);
        sb.append("&rect=" + (showBanner ? "320x50" : "320x480"));
        sb.append("&deviceid=" + DeviceProperties.getInstance().getDeviceId());
        sb.append("&sdkversion=" + android.os.Build.VERSION.RELEASE);
        sb.append("&pkg=" + AppUtils.getPackageName(context));
        sb.append("&useragent=" + URLEncoder.encode(AppUtils.getUserAgent(context)));
        sb.append("&os=android");
        sb.append("&language=" + AppUtils.getLanguage(context));

        sb.append("&operator=CMCC");
        sb.append("&ms=");

        sb.append("&reqid=" + reqid);
        sb.append("&gpid=" + appid);
        sb.append("&androidid=" + AppUtils.getAndroidId(context));
        sb.append("&pkgv=" + AppUtils.getVersionName(context));
        LOG.debug("createAvAdUrl:" + sb.toString());
        return sb.toString();
    }
}
