/*
 * Stand-in for InMobi SDK internals that the leftover InMobi class BannerAdController of package
 * unnamed uses (written from that caller); nothing in the app reaches it.
 */
package unnamed;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Ad events, logged here (nothing is sent). */
public class AnalyticsTracker {
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    private static final Logger LOG = LoggerFactory.getLogger("AnalyticsTracker");

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void trackEvent(String category, String name, Map<String, Object> params) {
        LOG.info(category + ":" + name + " " + params);
    }
}
