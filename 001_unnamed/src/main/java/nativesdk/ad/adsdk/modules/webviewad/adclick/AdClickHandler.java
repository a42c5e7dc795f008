/*
 * Routes an ad click URL either to the app store or through a WebView that follows its navigations
 * until a store link appears. Store links are opened with an ACTION_VIEW intent, pinned to the
 * com.android.vending activity when that package resolves it. Other URLs load in a new WebView
 * whose client takes over every navigation: store links go down the same intent path, and all
 * other URLs are loaded again in place. Downloads that the page starts are handed to the system
 * DownloadManager. The optional listener hears success when a store link is found, and failure on
 * a page load error or when the intent cannot be started.
 */
package nativesdk.ad.adsdk.modules.webviewad.adclick;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nativesdk.ad.adsdk.app.DirectToMarketListener;
import nativesdk.ad.adsdk.common.utils.L;

public class AdClickHandler {
	private static final String TAG = "ad_click";
	private WebView webView;
	private Context context;
	private WindowManager windowManager;
	private DirectToMarketListener marketListener;
	/**
	 * Shared by all instances. Holds the WebView of the latest click that goes through a WebView;
	 * earlier ones are destroyed when a new one is created.
	 */
	private static Set<SoftReference<WebView>> webViews = new HashSet<SoftReference<WebView>>();
	/**
	 * Any download response met while following the click is enqueued with the system download
	 * manager rather than shown.
	 */
	private DownloadListener downloadListener = new DownloadListener() {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition,
		                            String mimetype,
		                            long contentLength) {
			L.d(TAG, "onDownloadStart:" + url);
			startDownload(url);
		}
	};
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			L.d(TAG, "onPageFinished:" + url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
		                            String description,
		                            String failingUrl) {
			if (marketListener != null) {
				marketListener.DirectMarketToFail();
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
			L.d(TAG, "onReceivedError:" + failingUrl + " " + errorCode
					+ " "
					+ description);
		}

		// Returning true for every URL stops the WebView from navigating by itself, so each
		// navigation the page starts passes through this check before it is loaded explicitly.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			L.d(TAG, "shouldOverrideUrlLoading:" + url);
			if (isMarketUrl(url)) {
				openInMarket(url);
				if (marketListener != null) {
					marketListener.DirectToMarketSuccess();
				}
			} else {
				// if it's just opening a page
				view.loadUrl(url);
			}
			return true;
		}
	};

	public AdClickHandler(Context context) {
		this.context = context;
		initWindowManager();
	}

	public AdClickHandler(Context context, DirectToMarketListener marketListener) {
		this.context = context;
		this.marketListener = marketListener;
		initWindowManager();


	}

	public static AdClickHandler create(Context context) {
		return new AdClickHandler(context);
	}

	public static AdClickHandler createWithListener(Context context, DirectToMarketListener marketListener) {
		return new AdClickHandler(context, marketListener);
	}

	/**
	 * The set is static, so this destroys WebViews left over from earlier clicks on any instance
	 * before it registers the new one. JavaScript is enabled so scripted navigations run, and
	 * network images are blocked.
	 */
	private void initWebView() {
		for (SoftReference<WebView> ref : webViews) {
			WebView old = ref.get();
			if (old != null) {
				old.stopLoading();
				old.destroy();
			}
		}
		webViews.clear();
		webView = new WebView(context);
		webViews.add(new SoftReference<WebView>(webView));
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBlockNetworkImage(true);
		webView.setDownloadListener(downloadListener);
		webView.setWebViewClient(webViewClient);
	}


	private static boolean isMarketUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			String host = uri.getHost();
			return "play.google.com".equals(host) || "market.android.com".equals(host)
					|| "market".equals(scheme);

		}
		return false;
	}

	/**
	 * NEW_TASK lets startActivity work from a non-Activity context. If no resolved activity
	 * belongs to com.android.vending, the intent stays implicit. Any exception from startActivity,
	 * such as no handler, is reported to the listener as failure.
	 */
	private void openInMarket(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		List<ResolveInfo> infos = context.getPackageManager()
				.queryIntentActivities(intent, 0);
		for (ResolveInfo info : infos) {
			if ("com.android.vending".equals(info.activityInfo.packageName)) {
				intent.setClassName(info.activityInfo.packageName,
						info.activityInfo.name);
				break;
			}
		}
		try {
			context.startActivity(intent);
		} catch (Exception ex) {
			if (marketListener != null) {
				marketListener.DirectMarketToFail();
			}
		}
		Uri uri = Uri.parse(url);

	}

	private void startDownload(String url) {
		if (!TextUtils.isEmpty(url)) {
			DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));

			// Above API 13 the notification stays after completion; older versions use the
			// running-only notification call.
			if (Build.VERSION.SDK_INT > 13) {
				req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			} else {
				req.setShowRunningNotification(true);
			}

            /*
             * enqueue starts the download with a system notification
             */
			downloadManager.enqueue(req);
		}


	}

	public void initWindowManager() {
		// "window" is the value of Context.WINDOW_SERVICE.
		windowManager = ((WindowManager) context.getSystemService("window"));
	}

	/**
	 * Unlike the WebView path, this path reports success before openInMarket, so a listener can
	 * get success and then failure for the same click.
	 */
	public void handleAdClick(String url) {
		L.d(TAG, "onAdClick:" + url);
		if (isMarketUrl(url)) {
			if (marketListener != null) {
				marketListener.DirectToMarketSuccess();
			}
			openInMarket(url);
		} else {

			// A new click replaces the shared WebView and stops any navigation still running from
			// the previous click.
			initWebView();
			webView.loadUrl(url);
		}
	}
}
