/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads): the members the app calls.
 * It contacts no server and loads no ad: every load reports the failure "No Fill" (code 1001) on
 * the main thread after the load call has returned.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public class AdError {
    static final AdError NO_FILL = new AdError(1001, "No Fill");

    private final int errorCode;
    private final String errorMessage;

    AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() { return errorCode; }
    public String getErrorMessage() { return errorMessage; }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
