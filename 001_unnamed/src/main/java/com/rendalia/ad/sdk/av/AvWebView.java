package com.rendalia.ad.sdk.av;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/** The WebView an ad page is shown in; the page calls back through JavaScript ("AndroidSdkJs"). */
public class AvWebView extends WebView {
    @SuppressLint("SetJavaScriptEnabled")
    public AvWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }
}
