/*
 * Stand-in for part of the AdMob SDK, under the short names the app calls: no ad loads, and each
 * load fails with code 3 (no fill).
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
