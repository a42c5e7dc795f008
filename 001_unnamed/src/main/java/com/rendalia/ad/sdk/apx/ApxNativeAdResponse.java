/*
 * Gson model of a three-level answer: the root holds Ads, Ads holds the list of Ad entries, and
 * each Ad exposes its title, icon and click URL through getters only. A key missing from the JSON
 * leaves its field null, so each getter may return null.
 */
package com.rendalia.ad.sdk.apx;

import java.util.List;

/** The APX native ad answer as Gson reads it: {"ads":{"ad":[{title, icon, clkurl}]}}. */
public class ApxNativeAdResponse {
    private Ads ads;

    public Ads getAds() {
        return ads;
    }

    public static class Ads {
        private List<Ad> ad;

        public List<Ad> getAd() {
            return ad;
        }
    }

    public static class Ad {
        private String title;
        private String icon;
        private String clkurl;

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }

        public String getClkurl() {
            return clkurl;
        }
    }
}
