/*
 * Stand-in for the InMobi SDK's event tracker: it tracks nothing.
 */
package unnamed;

import java.util.Map;

public class AnalyticsTracker {
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void trackEvent(String category, String name, Map<String, Object> params) {
    }
}
