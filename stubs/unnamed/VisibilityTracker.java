/*
 * Stand-in for InMobi SDK internals that the leftover InMobi class ImpressionTracker of package
 * unnamed uses (written from that caller); nothing in the app reaches it.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Watches views on the main thread at the config's poll interval and reports which are visible (at
 * least their minimum percent of area on screen) and which are not.
 */
public class VisibilityTracker {
    private final Map<View, Integer> views = new WeakHashMap<View, Integer>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdConfig.ViewabilityConfig config;
    private VisibilityListener listener;
    private final Runnable check = new Runnable() {
        public void run() {
            List<View> visible = new ArrayList<View>(), invisible = new ArrayList<View>();
            Rect rect = new Rect();
            for (Map.Entry<View, Integer> e : views.entrySet()) {
                View v = e.getKey();
                long area = (long) v.getWidth() * v.getHeight();
                boolean shown = v.isShown() && area > 0 && v.getGlobalVisibleRect(rect)
                        && (long) rect.width() * rect.height() * 100 >= area * e.getValue();
                (shown ? visible : invisible).add(v);
            }
            if (listener != null) {
                listener.onVisibilityChanged(visible, invisible);
            }
            if (!views.isEmpty()) {
                handler.postDelayed(this, config.getPollInterval());
            }
        }
    };

    public VisibilityTracker(AdConfig.ViewabilityConfig config) {
        this.config = config;
    }

    public void setVisibilityListener(VisibilityListener listener) {
        this.listener = listener;
    }

    public void addView(View view, int minVisiblePercent) {
        views.put(view, minVisiblePercent);
        handler.removeCallbacks(check);
        handler.post(check);
    }

    public void removeView(View view) {
        views.remove(view);
    }

    public void clear() {
        views.clear();
        handler.removeCallbacks(check);
    }

    public void destroy() {
        clear();
        listener = null;
    }

    public interface VisibilityListener {
        void onVisibilityChanged(List<View> visibleViews, List<View> invisibleViews);
    }

    public static class VisibilityChecker {
        /** True once minTimeMs have passed since startTime (both uptime milliseconds). */
        public boolean hasRequiredTimeElapsed(long startTime, int minTimeMs) {
            return android.os.SystemClock.uptimeMillis() - startTime >= minTimeMs;
        }
    }
}
