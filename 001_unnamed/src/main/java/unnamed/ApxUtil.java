/*
 * Builds Apx request URLs and fetches native ads. fetchNativeAd builds a URL with
 * buildNativeAdUrl, downloads the text with HttpUtil and parses it with Gson into an
 * ApxNativeAdResponse. Any Throwable is logged and gives a null result. buildAdUrl builds the
 * banner or fullscreen variant from similar device and app parameters.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import com.rendalia.ad.sdk.apx.ApxNativeAdResponse;
import com.google.gson.Gson;

import java.net.URLEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApxUtil
{
	static final Logger logger = LoggerFactory.getLogger("ApxUtil");

	public static ApxNativeAdResponse fetchNativeAd(Context context, String url,
			String adId, String googleAdId, String reqId)
	{
		// Stays null if anything below throws, so callers must handle a null response.
		ApxNativeAdResponse result = null;
		try
		{
			String json = HttpUtil.fetchText(buildNativeAdUrl(context, url, adId,
					googleAdId, reqId));
			logger.debug("getNativeAd:" + json);
			result = new Gson().fromJson(json, ApxNativeAdResponse.class);
		}
		catch (Throwable e)
		{
			logger.warn("getNativeAd failed", e);
		}
		return result;
	}

	public static String buildNativeAdUrl(Context context, String url, String adId,
			String googleAdId, String reqId)
	{
		// "?" is appended directly, so url must not already carry a query string.
		StringBuilder buffer = new StringBuilder(url);

		buffer.append("?sourceid=" + adId);
		buffer.append("&limit=10");
		buffer.append("&reqid=" + reqId);
		buffer.append("&deviceid=" + DeviceProperties.getInstance().getDeviceId());
		buffer.append("&sdkversion=" + Build.VERSION.RELEASE);
		buffer.append("&pkg=" + AppUtils.getPackageName(context));
		buffer.append("&pkgv=" + AppUtils.getVersionName(context));
		buffer.append("&os=android");
		buffer.append("&language=" + AppUtils.getLanguage(context));
		// Only the user agent is URL-encoded; other values go in as they are, and a null one
		// becomes the text "null", e.g. a null googleAdId gives "&gpid=null".
		buffer.append("&useragent=" + URLEncoder.encode(AppUtils.getUserAgent(context)));
		// The same Google ad id is sent under both gpid and googleadid.
		buffer.append("&gpid=" + googleAdId);
		buffer.append("&googleadid=" + googleAdId);
		buffer.append("&androidid=" + AppUtils.getAndroidId(context));

		logger.debug("createNativeAdUrl:" + buffer.toString());
		return buffer.toString();
	}

	public static String buildAdUrl(Context context, String url, String adId,
			boolean isBanner, String googleAdId, String reqId)
	{
		StringBuilder buffer = new StringBuilder(url);

		// isBanner picks both type and rect: true gives "banner" and "320x50", false gives
		// "fullscreen" and "320x480".
		buffer.append("?type=" + (isBanner ? "banner" : "fullscreen"));
		buffer.append("&sourceid=" + adId);

		buffer.append("&googleadid=" + googleAdId);

		buffer.append("&rect=" + (isBanner ? "320x50" : "320x480"));
		buffer.append("&deviceid=" + DeviceProperties.getInstance().getDeviceId());
		buffer.append("&sdkversion=" + Build.VERSION.RELEASE);
		buffer.append("&pkg=" + AppUtils.getPackageName(context));
		buffer.append("&useragent=" + URLEncoder.encode(AppUtils.getUserAgent(context)));
		buffer.append("&os=android");
		buffer.append("&language=" + AppUtils.getLanguage(context));
		// operator and ms are fixed local values; nothing is read from the device for them.
		String operator = "CMCC";
		buffer.append("&operator=" + operator);
		String ms = "";
		buffer.append("&ms=" + ms);

		buffer.append("&reqid=" + reqId);
		buffer.append("&gpid=" + googleAdId);
		buffer.append("&androidid=" + AppUtils.getAndroidId(context));
		buffer.append("&pkgv=" + AppUtils.getVersionName(context));

		logger.debug("createAdUrl:" + buffer.toString());
		return buffer.toString();
	}
}
