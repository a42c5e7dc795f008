/*
 * Ties WebView page events to an AvazuAdView. A page start notifies the state listener and shows
 * the loading overlay, and a finish hides it. Load errors go to the listener or an alert. Every
 * non-null navigation is rerouted to AdClickHandler as an ad click.
 */
package nativesdk.ad.adsdk.modules.webviewad;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import nativesdk.ad.adsdk.app.AdViewStateListener;
import nativesdk.ad.adsdk.common.utils.L;
import nativesdk.ad.adsdk.modules.webviewad.adclick.AdClickHandler;

public class AdViewWebClient extends WebViewClient {

    private AvazuAdView adView;

    private String reqId,pvId ;

    /**
     * A null view is rejected because every callback dereferences it.
     */
    public AdViewWebClient(AvazuAdView adView,String reqId,String pvId){
        if (adView == null){
            throw new IllegalArgumentException("adView could not be null");
        }
        this.adView = adView;
        this.reqId = reqId ;
        this.pvId = pvId;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        adView.dismissLoading();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        AdViewStateListener listener = adView.getAdViewStateListener();
        if (listener!=null){

            listener.onLoadAdStart(adView);
        }
        adView.showLoading();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        AdViewStateListener listener = adView.getAdViewStateListener();
        if (listener!=null){

            // A true return means the listener handled the error. A false return, or having no
            // listener, shows the description in an alert.
            boolean error = listener.onLoadAdError(adView, description);
            if (!error){
                adView.showAlert( description);
            }
        }else{
            adView.showAlert(description);
        }

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A null URL is left to the WebView. Returning true below stops the WebView from
        // navigating once the click handler has taken over.
        if (url == null) return false;

        L.i("webview url: " + url);
        adView.onAdClick();
        AdClickHandler handler = AdClickHandler.create(adView.getContext());
        handler.handleAdClick(url);
        return true;
    }
}
