/*
 * Stand-in for part of the Facebook Audience Network SDK: no ad loads, and each load reports no fill.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
