/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), with the short member names
 * the app calls (a() loads, AdListener a() loaded, a(int) failed, b() opened, c() closed, d() left
 * the app). It contacts no server: every load reports failure code 3 (no fill) on the main thread
 * after the load call has returned.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest a() {
            return new AdRequest();
        }
    }
}
