/*
 * Loads an InMobi banner sized to the screen width and reports its lifecycle through a composite
 * of three listeners: the internal BannerListener recorder, an ActionListener that is given the
 * timeout timer, and the caller's listener. The "url" parameter is the SDK app id, and the "adId"
 * parameter must parse as a long. The context must be an Activity; an id that does not parse or a
 * context that is not an Activity is reported on the main thread rather than thrown. On success
 * the view is stored, its a() method is called, load is dispatched and then the timeout starts.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.inmobi.ads.InMobiBanner;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Inmobi横幅广告
 */
public class BannerInmobiAd extends AdRenderer {
    static final Logger logger = LoggerFactory.getLogger("AdBannerInmobi");

    InMobiBanner banner;
    /**
     * This handler is bound to the main looper, so the failure callbacks posted from load run on
     * the main thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    final ListenerAdapters.BannerListener listener = new ListenerAdapters.BannerListener();

    /**
     * Returns the width of the default display in pixels, which becomes the banner width.
     */
    static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    @Override
    public View getView() {
        return banner;
    }

    @Override
    public void load(Context context, Map<String, Object> params, RendererListener listener) {
        ActionListener actionListener = new ActionListener();
        // Every event below is sent to this composite, so the recorder, the action listener and
        // the caller are all built into a single target.
        RendererListener composite = new CompositeListener(this.listener, actionListener, listener);

        String appId = AdParams.getString(params, "url");
        String placementId = AdParams.getString(params, "adId");

        // The SDK is initialised before the Activity check, so initialisation still happens when
        // this load then fails.
        InmobiHelper.initSdk(context, appId);
        if (!(context instanceof Activity)) {
            // The failure is posted rather than called inline. When load runs on the main thread,
            // the caller therefore receives onFailed only after load has returned, the same as an
            // SDK failure would arrive.
            handler.post(new Runnable() {
                public void run() {
                    logger.info("onContextNotActivity");
                    composite.onFailed(BannerInmobiAd.this, "context not a activity!");
                }
            });
        } else {
            long placementIdValue = 0L;
            try {
                // For example, "12345" becomes 12345L. A null or non-numeric id such as "abc"
                // throws and goes to the catch block, which reports the error and returns without
                // building a banner.
                placementIdValue = Long.parseLong(placementId);
            } catch (Exception e) {
                e.printStackTrace();
                // The id is copied into a final local so that the anonymous Runnable can capture
                // it.
                final String finalAdId = placementId;
                handler.post(new Runnable() {
                    public void run() {
                        logger.info("adId error:" + finalAdId);
                        composite.onFailed(BannerInmobiAd.this, "adId error:" + finalAdId);
                    }
                });
                return;
            }
            InMobiBanner bannerView = new InMobiBanner((Activity) context, placementIdValue);

            int width = getScreenWidth(context);
            // Keeps a 320:50 aspect ratio using integer division. For example, a width of 1080
            // gives 1080*50/320 = 168.75, which truncates to 168.
            int height = width * 50 / 320;
            bannerView.setLayoutParams(new ViewGroup.LayoutParams(width, height));

            // The timeout is read from the "timeout" parameter. The default of -1 makes
            // TimeoutTimer.start do nothing, so without this parameter no timeout fires.
            final TimeoutTimer timeoutTimer = new TimeoutTimer(AdParams.getLong(params, "timeout", -1L), new Runnable() {
                public void run() {
                    logger.info("onAdTimeout");
                    composite.onFailed(BannerInmobiAd.this, "timeout");
                }
            });
            // The timer is handed to the action listener inside the composite before the SDK
            // listener is attached and before the timer starts.
            actionListener.setTarget(timeoutTimer);

            // Only four of these overrides reach the composite: leave, loaded, failed, and
            // interaction, which is reported as a click. The reward, displayed and dismissed
            // overrides only log.
            bannerView.setListener(new InMobiBanner.b() {
                @Override
                public void a(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                    logger.info("onAdRewardActionCompleted");
                }

                @Override
                public void a(InMobiBanner inMobiBanner) {
                    logger.info("onUserLeftApplication");
                    composite.dispatchLeave(BannerInmobiAd.this);
                }

                @Override
                public void b(InMobiBanner inMobiBanner) {
                    logger.info("onAdLoadSucceeded");
                    composite.dispatchLoaded(BannerInmobiAd.this);
                }

                @Override
                public void a(InMobiBanner inMobiBanner, AdError2 adError) {
                    logger.info("onAdLoadFailed:" + adError.getCode() + ": " + adError.getMessage());
                    // The failure cause passed on has the form "code: message".
                    composite.onFailed(BannerInmobiAd.this, adError.getCode() + ": " + adError.getMessage());
                }

                @Override
                public void b(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                    logger.info("onAdInteraction");
                    composite.dispatchClicked(BannerInmobiAd.this);
                }

                @Override
                public void c(InMobiBanner inMobiBanner) {
                    logger.info("onAdDisplayed");
                }

                @Override
                public void d(InMobiBanner inMobiBanner) {
                    logger.info("onAdDismissed");
                }
            });
            // The banner field is set only on this path, so getView returns null if load failed
            // early or was never called.
            banner = bannerView;
            logger.info("load");
            banner.a();
            // Load is dispatched after the a() call, and the timer starts only after that.
            composite.dispatchLoad(this);
            timeoutTimer.start();
        }
    }
}
