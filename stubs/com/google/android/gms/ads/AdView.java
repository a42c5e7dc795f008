/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), with the short member names
 * the app calls (a() loads, AdListener a() loaded, a(int) failed, b() opened, c() closed, d() left
 * the app). It contacts no server: every load reports failure code 3 (no fill) on the main thread
 * after the load call has returned.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    static final int ERROR_CODE_NO_FILL = 3;

    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void a(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> { if (listener != null) listener.a(ERROR_CODE_NO_FILL); });
    }
}
