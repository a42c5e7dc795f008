/*
 * Stand-in for part of the InMobi SDK, under the short names the app calls: no ad loads, and
 * each load reports NO_FILL.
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
