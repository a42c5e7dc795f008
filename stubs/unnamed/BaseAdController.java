/*
 * Stand-in for InMobi SDK internals that the leftover InMobi class BannerAdController of package
 * unnamed uses (written from that caller); nothing in the app reaches it.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.UUID;

/** An ad controller: its state, listener and impression id, and a refresh that reloads on the main thread. */
public abstract class BaseAdController {
    public enum AdState { STATE_AVAILABLE, STATE_LOADED, STATE_RENDERED, STATE_ACTIVE }

    private final long refreshInterval;
    private final AdListener2 listener;
    private final RefreshHandler refreshHandler = new RefreshHandler();
    private AdState state = AdState.STATE_AVAILABLE;
    private String impressionId = UUID.randomUUID().toString();

    protected BaseAdController(Context context, long refreshInterval, AdListener2 listener) {
        this.refreshInterval = refreshInterval;
        this.listener = listener;
    }

    protected abstract PlacementType getPlacementType();

    protected abstract String getAdTypeName();

    protected abstract Map<String, String> getRequestParams();

    protected abstract String getSizeString();

    public void onAdEvent(AdEvent event) {
    }

    protected void onReset() {
    }

    public void onAdLoaded(com.inmobi.rendering.RenderView view) {
    }

    public void onAdRendered(com.inmobi.rendering.RenderView view) {
    }

    public void onAdVisible(com.inmobi.rendering.RenderView view) {
    }

    public void onAdInvisible(com.inmobi.rendering.RenderView view) {
    }

    protected void onAdLoadedInternal() {
    }

    protected void onAdLoadedStatus() {
    }

    /** Starts over: a new impression, available for the next ad. */
    public void reload() {
        refreshHandler.pause();
        onReset();
        impressionId = UUID.randomUUID().toString();
        state = AdState.STATE_AVAILABLE;
    }

    protected void scheduleRefresh(long delayMs) {
        refreshHandler.schedule(delayMs);
    }

    protected void startRefreshTimer() {
        scheduleRefresh(refreshInterval);
    }

    protected long getRefreshInterval() { return refreshInterval; }
    protected RefreshHandler getRefreshHandler() { return refreshHandler; }
    protected AdState getState() { return state; }
    protected void setState(AdState state) { this.state = state; }
    protected String getImpressionId() { return impressionId; }
    protected AdListener2 getListener() { return listener; }

    /** Reloads once the delay has passed, unless paused first; no delay above zero, no refresh. */
    public class RefreshHandler {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable refresh = new Runnable() {
            public void run() {
                reload();
            }
        };

        void schedule(long delayMs) {
            handler.removeCallbacks(refresh);
            if (delayMs > 0) {
                handler.postDelayed(refresh, delayMs);
            }
        }

        public void pause() {
            handler.removeCallbacks(refresh);
        }
    }
}
