/*
 * Drives an inline banner through its ad states, moving from available to loaded, rendered and
 * active as the render view reports load, render, visible and invisible. It also adds
 * banner-specific request parameters. Visibility is reference-counted: the ad goes active on the
 * first visible callback and returns to rendered only once an equal number of invisible callbacks
 * have arrived. A refresh is scheduled on ad events that leave the state available, and the
 * refresh timer starts after a load.
 */
package unnamed;

import android.content.Context;

import com.inmobi.ads.InMobiBanner;
import com.inmobi.rendering.RenderView;

import java.util.HashMap;
import java.util.Map;

public class BannerAdController extends BaseAdController {
    private static final String TAG = BannerAdController.class.getSimpleName();
    private InMobiBanner banner;
    private boolean realTime = true;
    private boolean pendingRefresh = false;
    private int activeCount = 0;

    public BannerAdController(final InMobiBanner ad, final Context context, final long refreshInterval, final AdListener2 listener) {
        super(context, refreshInterval, listener);
        this.banner = ad;
    }

    @Override
    protected PlacementType getPlacementType() {
        return PlacementType.INLINE;
    }

    @Override
    protected String getAdTypeName() {
        return "banner";
    }

    /**
     * A new map is built on every call. u-rt is "1" when realTime is set and "0" otherwise, and
     * mk-ad-slot carries the banner's frame size string, the same value getSizeString() returns.
     */
    @Override
    protected Map<String, String> getRequestParams() {
        final Map<String, String> params =  new HashMap<>();
        params.put("u-rt", realTime ? String.valueOf(1) : String.valueOf(0));
        params.put("mk-ad-slot", banner.getFrameSizeString());
        return params;
    }

    @Override
    public void onAdEvent(final AdEvent event) {
        super.onAdEvent(event);
        if (getState() == AdState.STATE_AVAILABLE) {
            scheduleRefresh(getRefreshInterval());
        }
    }

    /**
     * The flag is stored before reload(), so any request parameters built after that carry the new
     * u-rt value.
     */
    public void setRealTime(final boolean realTime) {
        this.realTime = realTime;
        super.reload();
    }

    public boolean isPendingRefresh() {
        return pendingRefresh;
    }

    public boolean isActive() {
        return getState() == AdState.STATE_ACTIVE;
    }

    @Override
    protected String getSizeString() {
        return banner.getFrameSizeString();
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Clears the visibility count so that a later visible callback starts counting again from
        // zero.
        activeCount = 0;
        if (pendingRefresh) {
            getRefreshHandler().pause();
        }
    }

    /**
     * This acts only from STATE_AVAILABLE. Because the state moves to STATE_LOADED here, a
     * repeated load callback is ignored. The listener hears about the load after the state change
     * and before the refresh timer starts.
     */
    @Override
    public void onAdLoaded(RenderView view) {
        super.onAdLoaded(view);
        if (getState() == AdState.STATE_AVAILABLE) {
            onAdLoadedInternal();
            setState(AdState.STATE_LOADED);
            onAdLoadedStatus();
            getListener().onAdLoaded();
            startRefreshTimer();
        }
    }

    /**
     * Only the step from LOADED to RENDERED is tracked, so the analytics event fires once per
     * load, tagged with the "banner" type and the impression id.
     */
    @Override
    public void onAdRendered(final RenderView view) {
        super.onAdRendered(view);
        if (getState() == AdState.STATE_LOADED) {
            setState(AdState.STATE_RENDERED);
            Map<String, Object> params = new HashMap<>();
            params.put("type", getAdTypeName());
            params.put("impId", getImpressionId());
            AnalyticsTracker.getInstance().trackEvent("ads", "AdRendered",  params);
        }

    }

    /**
     * Synchronized together with onAdInvisible so the count and the state change as one step. For
     * example, two visible callbacks give a count of 2 and a single onAdShown. The first invisible
     * callback leaves the ad active at 1. The second drops the count to 0, returns the state to
     * RENDERED and calls onAdHidden.
     */
    @Override
    synchronized public void onAdVisible(final RenderView view) {
        super.onAdVisible(view);
        if (getState() == AdState.STATE_RENDERED) {
            ++activeCount;
            setState(AdState.STATE_ACTIVE);
            getListener().onAdShown();
        } else if (getState() == AdState.STATE_ACTIVE) {
            ++activeCount;
        }
    }

    @Override
    synchronized public void onAdInvisible(final RenderView view) {
        super.onAdInvisible(view);
        if (getState() == AdState.STATE_ACTIVE) {
            --activeCount;
            if (activeCount == 0) {
                setState(AdState.STATE_RENDERED);
                getListener().onAdHidden();
            }
        }
    }

}
