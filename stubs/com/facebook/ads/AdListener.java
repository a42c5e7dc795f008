/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads): the members the app calls.
 * It contacts no server and loads no ad: every load reports the failure "No Fill" (code 1001) on
 * the main thread after the load call has returned.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
