/*
 * Stand-in for the AdMob SDK's ad callbacks, under the short names the app calls: a() loaded,
 * a(int) failed, b() opened, c() closed, d() left the app.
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
