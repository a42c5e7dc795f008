/*
 * Loads up to "limit" Facebook native ads, 10 by default, through NativeAdsManager. Each returned
 * NativeAd is wrapped in a FacebookNativeAd renderer, and the list is published through
 * getNativeAds once the manager reports loaded. Events go through a composite of the internal
 * recorder, an action listener holding the timeout timer, and the caller. A click on any single ad
 * is reported as a click on the whole list.
 */
package unnamed;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Facebook原生广告列表
 */
public class NativeListFacebookAd extends NativeListRenderer {
    static final Logger logger = LoggerFactory.getLogger("AdNativeListFacebook");

    NativeAdsManager adsManager;
    List<NativeAdRenderer> ads;
    final ListenerAdapters.NativeListListenerAdapter listener = new ListenerAdapters.NativeListListenerAdapter();

    @Override
    public List<NativeAdRenderer> getNativeAds() {
        // Before loading completes, each call returns a new empty list, so changes made to it are
        // lost. After loading, it returns the stored list itself.
        return ads != null ? ads : new ArrayList<NativeAdRenderer>();
    }

    @Override
    public void load(Context context, final Map<String, Object> params, ListListener listener) {
        ListActionListener actionListener = new ListActionListener();
        final ListListener composite = new CompositeListRenderListener(this.listener, actionListener, listener);

        final String placementId = AdParams.getString(params, "adId");
        // The limit is passed to the manager as the number of ads to request.
        final int limit = AdParams.getInt(params, "limit", 10);

        final NativeAdsManager manager = new NativeAdsManager(context, placementId, limit);
        final TimeoutTimer timeoutTimer = new TimeoutTimer(AdParams.getLong(params, "timeout", -1L), new Runnable() {
            public void run() {
                logger.info("onAdTimeout");
                composite.onFailed(NativeListFacebookAd.this, "timeout");
            }
        });
        actionListener.setTarget(timeoutTimer);

        manager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdError(AdError error) {
                logger.info("onAdError:" + error.getErrorCode() + ":" + error.getErrorMessage());
                composite.onFailed(NativeListFacebookAd.this, error.getErrorCode() + ":" + error.getErrorMessage());
            }

            @Override
            public void onAdsLoaded() {
                logger.info("onAdsLoaded:" + manager.getUniqueNativeAdCount());
                List<NativeAdRenderer> renderers = new ArrayList<>();
                // getUniqueNativeAdCount is queried again on each pass. A null from nextNativeAd
                // is skipped, so the list can be shorter than that count.
                for (int i = 0; i < manager.getUniqueNativeAdCount(); i++) {
                    NativeAd nativeAd = manager.nextNativeAd();
                    if (nativeAd != null) {
                        // Error and loaded callbacks for individual ads do nothing; only clicks
                        // are forwarded.
                        nativeAd.setAdListener(new AdListener() {
                            @Override
                            public void onError(Ad ad, AdError adError) {

                            }

                            @Override
                            public void onAdLoaded(Ad ad) {

                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                logger.info("onAdClicked");
                                composite.dispatchClicked(NativeListFacebookAd.this);
                            }
                        });
                        renderers.add(new FacebookNativeAd(nativeAd));
                    }
                }
                // The list is replaced as a whole before loaded is dispatched, so listeners see
                // every renderer when they are notified.
                ads = renderers;
                composite.dispatchLoaded(NativeListFacebookAd.this);
            }
        });
        logger.info("loadAds");
        manager.loadAds();
        composite.dispatchLoad(this);
        timeoutTimer.start();
        adsManager = manager;
    }
}
