/*
 * Bridges page JavaScript to the hosting AvazuAdView, which registers it under the name
 * "AvazuAdSdkJs". Bridge calls arrive on a WebView background thread. For that reason, click and
 * ad-count calls post their work to the view so it runs on the UI thread.
 */
package nativesdk.ad.adsdk.modules.webviewad;

import android.webkit.JavascriptInterface;

import nativesdk.ad.adsdk.app.AdViewStateListener;
import nativesdk.ad.adsdk.common.utils.L;
import nativesdk.ad.adsdk.modules.webviewad.adclick.AdClickHandler;

public class AdJsInterface {

    private AvazuAdView mAdView;
    private String mReqId, mPvId ,mLandingPageId;

    public AdJsInterface(AvazuAdView adView, String reqId, String pvId) {
        mAdView = adView;
        mReqId = reqId;
        mPvId = pvId ;
        mLandingPageId = "" ;

    }

    @JavascriptInterface
    public void clickOnAndroidForJump(final String url) {
        L.e("clickOnAndroidForJump" + url);
        // Opens the URL through a new AdClickHandler built from the view's context.
        mAdView.post(new Runnable() {
            @Override
            public void run() {
                AdClickHandler handler = AdClickHandler.create(mAdView.getContext());

                handler.handleAdClick(url);
            }
        });
    }

    @JavascriptInterface
    public void clickOnAndroidForNoAds(final int noOfAds) {

        L.e("clickOnAndroidForNoAds: " + noOfAds);
        mAdView.post(new Runnable() {
            @Override
            public void run() {
                // The state listener receives the raw count first. Zero or any negative count then
                // counts as no ad, and a positive count counts as having ads.
                AdViewStateListener listener = mAdView.getAdViewStateListener();
                if (listener != null) {
                    L.d("JavascriptInterface onLoadAdFinish" );
                    listener.onLoadAdFinish(mAdView, noOfAds);
                }
                if (noOfAds <= 0) {
                    mAdView.onNoAd();
                } else {
                    mAdView.onHasAd();
                }
            }
        });
    }

    @JavascriptInterface
    public void setLandingPageID(String pageId){
        L.e("setLandingPageID" + pageId);
        mLandingPageId = pageId;
    }
}
