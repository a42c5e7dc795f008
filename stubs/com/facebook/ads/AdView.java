/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads): the members the app calls.
 * It contacts no server and loads no ad: every load reports the failure "No Fill" (code 1001) on
 * the main thread after the load call has returned.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdError.post(() -> { if (listener != null) listener.onError(this, AdError.NO_FILL); });
    }
}
