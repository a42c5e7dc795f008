/*
 * Stand-in for InMobi SDK internals that the leftover InMobi class ImpressionTracker of package
 * unnamed uses (written from that caller); nothing in the app reaches it.
 */
package unnamed;

/** Ad settings; here only what counts as a viewed ad. */
public class AdConfig {
    public static class ViewabilityConfig {
        private final int minVisiblePercent;
        private final int minVisibleTime;
        private final long pollInterval;

        public ViewabilityConfig(int minVisiblePercent, int minVisibleTimeMs, long pollIntervalMs) {
            this.minVisiblePercent = minVisiblePercent;
            this.minVisibleTime = minVisibleTimeMs;
            this.pollInterval = pollIntervalMs;
        }

        public int getMinVisiblePercent() { return minVisiblePercent; }
        public int getMinVisibleTime() { return minVisibleTime; }
        public long getPollInterval() { return pollInterval; }
    }
}
