package nativesdk.ad.adsdk.common.network.data;

import java.util.List;

/**
 * The ad server's answer to an ad-list request, read by Gson: {"ads":{"ad":[{...}]}}.
 */
public class FetchAdResult {
    public Ads ads;

    public static class Ads {
        public List<Ad> ad;
    }

    public static class Ad {
        public String campaignID;
        /** The payout with a one-character currency suffix, e.g. "0.80$". */
        public String payOut;
        public String packageName;
        public String title;
        public String description;
        public String clickURL;
        public String icon;
        /** A category holding '-' (e.g. "game-puzzle") is a game. */
        public String appCategory;
        public String appRating;
        public String appReviewNum;
        public String appInstalls;
    }

    /** True for no answer (a failed request) or an answer without an ad list. */
    public static boolean isFailed(FetchAdResult result) {
        return result == null || result.ads == null || result.ads.ad == null;
    }
}
