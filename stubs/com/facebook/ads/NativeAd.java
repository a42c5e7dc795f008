/*
 * Stand-in for part of the Facebook Audience Network SDK: no ad loads, and each load reports no fill.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {
    private AdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdError.post(() -> {
            if (listener != null) {
                listener.onError(this, AdError.NO_FILL);
            }
        });
    }

    /** Nothing is loaded, so there is no view to watch for clicks. */
    public void registerViewForInteraction(View view) {
    }

    public Image getAdCoverImage() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public String getAdSubtitle() {
        return null;
    }

    /** No image ever exists here, so nothing is shown. */
    public static void downloadAndDisplayImage(Image image, ImageView view) {
    }

    public static class Image {
    }
}
