/*
 * Stand-in for the InMobi SDK's ad controller base: an ad's state and listener; it refreshes nothing.
 */
package unnamed;

import android.content.Context;

import com.inmobi.rendering.RenderView;

import java.util.Map;

public abstract class BaseAdController {
    public enum AdState { STATE_AVAILABLE, STATE_LOADED, STATE_RENDERED, STATE_ACTIVE }

    private final long refreshInterval;
    private final AdListener2 listener;
    private AdState state = AdState.STATE_AVAILABLE;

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

    public void onAdLoaded(RenderView view) {
    }

    public void onAdRendered(RenderView view) {
    }

    public void onAdVisible(RenderView view) {
    }

    public void onAdInvisible(RenderView view) {
    }

    protected void onAdLoadedInternal() {
    }

    protected void onAdLoadedStatus() {
    }

    public void reload() {
        onReset();
        state = AdState.STATE_AVAILABLE;
    }

    protected void scheduleRefresh(long delayMs) {
    }

    protected void startRefreshTimer() {
    }

    protected long getRefreshInterval() {
        return refreshInterval;
    }

    protected RefreshHandler getRefreshHandler() {
        return new RefreshHandler();
    }

    protected AdState getState() {
        return state;
    }

    protected void setState(AdState state) {
        this.state = state;
    }

    protected String getImpressionId() {
        return "";
    }

    protected AdListener2 getListener() {
        return listener;
    }

    public static class RefreshHandler {
        public void pause() {
        }
    }
}
