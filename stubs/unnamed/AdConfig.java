/*
 * Stand-in for the InMobi SDK's ad settings: what counts as a viewed ad, all zero here.
 */
package unnamed;

public class AdConfig {
    public static class ViewabilityConfig {
        public int getMinVisiblePercent() {
            return 0;
        }

        public int getMinVisibleTime() {
            return 0;
        }

        public long getPollInterval() {
            return 0;
        }
    }
}
