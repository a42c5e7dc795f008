/*
 * Stand-in for the InMobi SDK's view visibility tracker: it watches no view and reports nothing.
 */
package unnamed;

import android.os.SystemClock;
import android.view.View;

import java.util.List;

public class VisibilityTracker {
    public VisibilityTracker(AdConfig.ViewabilityConfig config) {
    }

    public void setVisibilityListener(VisibilityListener listener) {
    }

    public void addView(View view, int minVisiblePercent) {
    }

    public void removeView(View view) {
    }

    public void clear() {
    }

    public void destroy() {
    }

    public interface VisibilityListener {
        void onVisibilityChanged(List<View> visibleViews, List<View> invisibleViews);
    }

    public static class VisibilityChecker {
        /** True once minTimeMs have passed since startTime (both uptime milliseconds). */
        public boolean hasRequiredTimeElapsed(long startTime, int minTimeMs) {
            return SystemClock.uptimeMillis() - startTime >= minTimeMs;
        }
    }
}
