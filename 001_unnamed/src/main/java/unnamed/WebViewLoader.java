/*
 * Loads a request's URL, with its query string appended, into a new WebView that has JavaScript on
 * and caching off. The WebView uses the WebViewClient given at construction.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewLoader {

    private NetworkRequest request;

    private WebView webView;

    private WebViewClient webViewClient;

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {

        webView = new WebView(AndroidEnv.getContext());

        webView.setWebViewClient(webViewClient);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    public WebViewLoader(NetworkRequest request, WebViewClient webViewClient) {
        this.webViewClient = webViewClient;

        this.request = request;
    }

    public void load() {
        // Each load creates a fresh WebView, which replaces any earlier one held by this object.
        setupWebView();

        String url = request.getUrl();

        // getQueryString may be called twice here, and each call normalizes and logs. A null or
        // blank result loads the bare URL without "?".
        String fullUrl = request.getQueryString() != null && request.getQueryString().trim().length() != 0
                ? url + "?" + request.getQueryString() : url;

        webView.loadUrl(fullUrl);
    }

}
