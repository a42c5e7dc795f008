package com.rendalia.ad.sdk.av;

import java.util.ArrayList;
import java.util.List;

/**
 * The AV native ad answer as Gson reads it: code 0 means success, data holds one entry per
 * advertiser, each with its ads.
 */
public class AvNativeAdResponse {
    private int code;
    private ArrayList<AvNativeAdInfos> data;

    public int getCode() {
        return code;
    }

    public ArrayList<AvNativeAdInfos> getData() {
        return data;
    }

    public static class AvNativeAdInfos {
        private String advname;
        private List<AvNativeAdInfo> ads;

        public String getAdvname() {
            return advname;
        }

        public List<AvNativeAdInfo> getAds() {
            return ads;
        }
    }

    public static class AvNativeAdInfo {
        private String title;
        private String icon;
        private String clkurl;
        private TrackingJs tracking_js;

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }

        public String getClkurl() {
            return clkurl;
        }

        public TrackingJs getTracking_js() {
            return tracking_js;
        }
    }

    /** The tracking page (contextCode) and the scripts run in it on impression and on click. */
    public static class TrackingJs {
        private String contextCode;
        private String on_impression;
        private String on_click;

        public String getContextCode() {
            return contextCode;
        }

        public String getOn_impression() {
            return on_impression;
        }

        public String getOn_click() {
            return on_click;
        }
    }
}
