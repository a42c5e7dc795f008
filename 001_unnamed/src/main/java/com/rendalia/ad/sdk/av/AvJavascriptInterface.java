/*
 * Bridge whose @JavascriptInterface methods are called by ad page script on a WebView background
 * thread. Work that touches listeners or views is posted to a main-looper Handler. Ad counts map
 * to a loaded or error callback, the display type is forwarded, and size hints set the web view's
 * layout. Close and jump calls are only logged. The static onProcessUrl separately opens a URL in
 * an external viewer for two ad type codes.
 */
package com.rendalia.ad.sdk.av;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.rendalia.util.Unobfuscatable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.DisplayUtils;

public class AvJavascriptInterface implements Unobfuscatable {

	/**
	 * Type codes for onProcessUrl, which acts only on 300 and 400.
	 */
	public static final int AD_APX_BANNER = 100;
	public static final int AD_INMOBI_BANNER = 200;
	public static final int AD_INMOBI_FULLSCREEN = 201;
	public static final int AD_MMEDIA_BANNER = 300;
	public static final int AD_SMAATO_BANNER = 400;
	
	static final Logger log = LoggerFactory.getLogger("AvJavascriptInterface");
	
	private WebView mWebView;
	private AdListener mAdListener;

	Handler mHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * With no web view or listener set, listener callbacks are skipped by their null checks.
	 */
	public AvJavascriptInterface() {
		
	}
	
	public AvJavascriptInterface(WebView webview) {
		mWebView = webview;
	}
	
	public AvJavascriptInterface(WebView webview, AdListener listener) {
		mWebView = webview;
		mAdListener = listener;
	}
	
	@JavascriptInterface
	public void clickOnAndroidForClose() {
		log.info("clickOnAndroidForClose");
	}
	
	@JavascriptInterface
	public void clickOnAndroidForJump(String url) {
		log.info("clickOnAndroidForJump");
	}
	
	@JavascriptInterface
	public void clickOnAndroidForNoAds(final int adCount) {
		log.info("clickOnAndroidForNoAds:" + adCount);

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Zero or a negative count is treated as no ad: -1 or 0 yields onAdError("no ad"),
				// while 1 or more yields onAdLoaded.
				if (adCount <= 0) {
					try {
						if (mAdListener != null) {
							mAdListener.onAdError("no ad");
						}
					} catch (Exception e) {}
				} else {
					try {
						if (mAdListener != null) {
							mAdListener.onAdLoaded();
						}
					} catch (Exception e) {}
				}
			}
		});
	}
	
	@JavascriptInterface
	public void clickOnAndroidGetAdDisplayType(final int displayType) {
		log.info("clickOnAndroidGetAdDisplayType:" + displayType);
		
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (mAdListener != null) {
						mAdListener.onAdDisplayType(displayType);
					}
				} catch (Exception e) {}
			}
		});
	}
	
    /**
     * The pairs (1000, 1000) and (320 high, 480 wide) fill the parent. Any other pair is full
     * width with a banner height, for example 1080 * 50 / 320 = 168, plus 2 = 170 pixels. The
     * current params are edited and set back to trigger layout. The try only guards the post call,
     * not the runnable.
     */
    @JavascriptInterface
    public void clickOnAndroidGetLayoutParams(final int height, final int width) {
        log.info("clickOnAndroidGetLayoutParams:" + height + "," + width);
        
        try {
        	mHandler.post(new Runnable() {
				@Override
				public void run() {
					ViewGroup.LayoutParams lp =mWebView.getLayoutParams();
		            if(height==1000&&width==1000){
		                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		            }else if (height==320&&width==480) {
		            	lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
	                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
					} else{
		                    int h = DisplayUtils.getScreenWidth(mWebView.getContext()) * 50 / 320 + 2;
		                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		                    lp.height = h;
		            }
		            mWebView.setLayoutParams(lp);
				}
			});
           
        } catch (Exception e) {
                e.printStackTrace();
        }
        
    }
	
    /**
     * Types 300 and 400 are always reported handled, even if no activity could open the URL. Every
     * other type returns false so the caller deals with it.
     */
    public static boolean onProcessUrl(Context context, int adType, String url) {
    	if (adType == AD_MMEDIA_BANNER || adType == AD_SMAATO_BANNER) {
    		log.info("onProcessUrl:" + adType + " url:" + url);
    		
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e) {}
    		
			return true;
    	}
    	
    	return false;
    }
    
    /**
     * Receives bridge events on the main thread; anything these methods throw is caught and
     * ignored.
     */
    public abstract static class AdListener {
    	public abstract void onAdLoaded();
    	public abstract void onAdDisplayType(int type);
    	public abstract void onAdError(String text);
    }

}
