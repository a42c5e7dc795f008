/*
 * Stand-in for part of the InMobi SDK, under the short names the app calls: no ad loads, and
 * each load reports NO_FILL.
 */
package com.inmobi.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

import unnamed.AdError2;

public class InMobiBanner extends View {
    private b listener;

    public InMobiBanner(Activity activity, long placementId) {
        super(activity);
    }

    public void setListener(b listener) {
        this.listener = listener;
    }

    /** Loads an ad. */
    public void a() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.a(this, AdError2.NO_FILL);
            }
        });
    }

    /** Loads again (a refresh); the flag says whether the refresh was scheduled. */
    public void a(boolean scheduled) {
        a();
    }

    /** The banner's size in dp as "WxH", from its layout params. */
    public String getFrameSizeString() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        float d = getResources().getDisplayMetrics().density;
        return lp == null ? "0x0" : Math.round(lp.width / d) + "x" + Math.round(lp.height / d);
    }

    /** Banner animations. */
    public enum a {
        ANIMATION_ALPHA, ROTATE_HORIZONTAL_AXIS, ROTATE_VERTICAL_AXIS
    }

    /** Banner events: reward, left app, loaded, failed, interaction, displayed, dismissed. */
    public interface b {
        void a(InMobiBanner banner, Map<Object, Object> rewards);

        void a(InMobiBanner banner);

        void b(InMobiBanner banner);

        void a(InMobiBanner banner, AdError2 error);

        void b(InMobiBanner banner, Map<Object, Object> params);

        void c(InMobiBanner banner);

        void d(InMobiBanner banner);
    }
}
