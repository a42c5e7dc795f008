/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), with the short member names
 * the app calls (a() loads, AdListener a() loaded, a(int) failed, b() opened, c() closed, d() left
 * the app). It contacts no server: every load reports failure code 3 (no fill) on the main thread
 * after the load call has returned.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
