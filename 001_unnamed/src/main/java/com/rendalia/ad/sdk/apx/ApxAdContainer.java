/*
 * Shows an ad web page inside a RelativeLayout. The constructor builds the ad URL from the space
 * id, size, SSL flag and advertising ID, then sizes the child ApxWebView. loadAd then attaches a
 * JavaScript bridge named "AndroidSdkJs", whose callbacks set adLoaded and forward to the caller's
 * listener, and a WebViewClient that intercepts every navigation. A press anywhere sets touched,
 * and an intercepted URL goes to an external viewer only when both flags are true.
 */
package com.rendalia.ad.sdk.apx;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.AdSdkManager;
import unnamed.ApxAdListener;
import unnamed.ApxUtil;
import unnamed.DisplayUtils;

public class ApxAdContainer extends RelativeLayout {
	
	static final Logger log = LoggerFactory.getLogger("ApxAdView");

	ApxWebView webView;

	/**
	 * Set by the bridge's onAdLoaded callback and never cleared, so one successful load enables
	 * link opening for the life of the view.
	 */
	boolean adLoaded = false;
	/**
	 * Set by the first ACTION_DOWN that reaches this container, including presses on the web view,
	 * and never cleared.
	 */
	boolean touched = false;
	
	String adUrl;

	public ApxAdContainer(Context context, String spaceId, String size, boolean ssl) {
		super(context);
		
		init(context, spaceId, size, ssl);
	}
	
	void init(Context context, String spaceId, String size, boolean ssl) {
		webView = new ApxWebView(context);
		adUrl = ApxUtil.buildAdUrl(context, spaceId, size, ssl, AdSdkManager.getInstance().getGoogleAdId(), "");
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
		// A -1 size is MATCH_PARENT. An empty URL, or one asking for a fullscreen ad, leaves the
		// web view filling the container both ways.
		if (!TextUtils.isEmpty(adUrl) && !adUrl.contains("type=fullscreen")) {
			// banner height scaled from a 320x50 banner to the screen width
			int h = DisplayUtils.getScreenWidth(webView.getContext()) * 50 / 320 + 2;
			// With integer math, a screen 1080 pixels wide gives 1080 * 50 / 320 = 168, plus 2 =
			// 170 pixels high.
			lp = new RelativeLayout.LayoutParams(-1, h);
		}
		addView(webView, lp);
		
	}

	/**
	 * Each call registers a fresh bridge and client. Both are set before loadUrl so that the first
	 * load and its script callbacks are already handled.
	 */
	public void loadAd(final ApxAdListener listener) {
		webView.addJavascriptInterface(new ApxJavascriptInterface(webView, new ApxJavascriptInterface.AdListener() {
			
			@Override
			public void onAdLoaded() {
				log.info("onAdLoaded");
				
				adLoaded = true;
				
				try {
					if (listener != null) {
						listener.onAdLoaded();
					}
				} catch (Exception e) {}
			}
			
			@Override
			public void onAdDisplayType(int type) {
				log.info("onAdDisplayType:" + type);
			}
			
			@Override
			public void onAdError(String json) {
				log.info("onAdError:" + json);
				
				try {
					if (listener != null) {
						listener.onAdError(json);
					}
				} catch (Exception e) {}
			}
		}), "AndroidSdkJs");
		
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				log.info("onPageFinished:" + url);

				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				log.info("onPageStarted:" + url);
				
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				log.info("onReceivedError");

				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			// Always returns true, so the web view never follows a link itself; before the ad has
			// loaded and been touched, a navigation is simply dropped.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				log.info("shouldOverrideUrlLoading:" + url);
				
				// only open links in an external browser after the ad loaded and the user touched it
				if (adLoaded && touched) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getContext().startActivity(intent);
					} catch (Exception e) {
						log.info("startActivity failed:" + e);
						// If no activity accepts the URL, onAdOpened is not reported.
						return true;
					};
					
					try {
						if (listener != null) {
							listener.onAdOpened();
						}
					} catch (Exception e) {}
				}
				
				return true;
			}
		});
		
		webView.loadUrl(adUrl);
		log.info("loadUrl:" + adUrl);
	}
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN counts, and the event is still passed on so the web view receives it as
		// usual.
		if (event != null)
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				log.info("dispatchTouchEvent:touched");
				touched = true;
			}
		
		return super.dispatchTouchEvent(event);
    }
	
}
