/*
 * Stand-in for part of the AdMob SDK, under the short names the app calls: no ad loads, and each
 * load fails with code 3 (no fill).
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
