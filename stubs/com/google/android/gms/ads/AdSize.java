/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), with the short member names
 * the app calls (a() loads, AdListener a() loaded, a(int) failed, b() opened, c() closed, d() left
 * the app). It contacts no server: every load reports failure code 3 (no fill) on the main thread
 * after the load call has returned.
 */
package com.google.android.gms.ads;

public final class AdSize {
    /** The standard 320x50 banner. */
    public static final AdSize g = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
