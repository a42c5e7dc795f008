/*
 * Stand-in for the InMobi SDK, with the short member names the app calls. It contacts no server
 * and loads no ad: every load reports the failure "NO_FILL" on the main thread after the load call
 * has returned.
 */
package com.inmobi.rendering;

import android.content.Context;
import android.webkit.WebView;

/** The view an InMobi ad is rendered in. */
public class RenderView extends WebView {
    public RenderView(Context context) {
        super(context);
    }
}
