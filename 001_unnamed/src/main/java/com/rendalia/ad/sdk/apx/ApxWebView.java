package com.rendalia.ad.sdk.apx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/** The WebView an ad page is shown in; the page calls back through JavaScript ("AndroidSdkJs"). */
public class ApxWebView extends WebView {
    @SuppressLint("SetJavaScriptEnabled")
    public ApxWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }
}
