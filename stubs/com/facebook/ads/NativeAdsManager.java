/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads): the members the app calls.
 * It contacts no server and loads no ad: every load reports the failure "No Fill" (code 1001) on
 * the main thread after the load call has returned.
 */
package com.facebook.ads;

import android.content.Context;

public class NativeAdsManager {
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int count) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        AdError.post(() -> { if (listener != null) listener.onAdError(AdError.NO_FILL); });
    }

    public int getUniqueNativeAdCount() { return 0; }

    public NativeAd nextNativeAd() { return null; }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }
}
