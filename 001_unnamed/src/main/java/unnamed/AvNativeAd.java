/*
 * Adapts AvAdLoader to the NativeAdRenderer contract. load() wires the loader's callbacks into a
 * composite listener, which also feeds the tracker and an action listener holding the timeout
 * timer, then reports onLoad and starts the timer. The title, icon and click handling come from
 * the loader, while the description and title object are always empty strings. An impression is
 * reported only when an image bound through bindView(Object, View) loads successfully.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class AvNativeAd extends NativeAdRenderer {
    final static Logger LOG = LoggerFactory.getLogger("AdNativeAv");

    /**
     * Receives every event through the composite and is what getNativeAd hands out.
     */
    final ListenerAdapters.NativeListenerAdapter tracker = new ListenerAdapters.NativeListenerAdapter();
    AvAdLoader adLoader;

    @Override
    public AdTracker getNativeAd() {
        return tracker;
    }

    @Override
    public Object getTitleObject() {
        return "";
    }

    @Override
    public String getTitle() {
        // Null before load(), and an empty string while the request is still pending.
        return adLoader != null ? adLoader.getTitle() : null;
    }

    @Override
    public void load(final Context context, final Map<String, Object> params, NativeListener callback) {
        NativeActionListener actionListener = new NativeActionListener();
        final NativeListener composite = new CompositeNativeListener(tracker, actionListener, callback);
        // The url parameter is the ad server base URL, passed where AvAdLoader takes a placement
        // id; adId becomes the source id.
        String url = AdParams.getString(params, "url", "");
        String sourceId = AdParams.getString(params, "adId");
        final AvAdLoader loader = new AvAdLoader(context, url, sourceId);

        // Reads the timeout as a long, with -1 when it is absent; on expiry the same composite
        // gets onFailed("timeout").
        TimeoutTimer timeoutTimer = new TimeoutTimer(AdParams.getLong(params, "timeout", -1), new Runnable() {
            @Override
            public void run() {
                LOG.info("onAdTimeout");
                composite.onFailed(AvNativeAd.this, "timeout");
            }
        });

        // Hands the timer to the action listener, which sees every event sent to the composite.
        actionListener.setTarget(timeoutTimer);
        LOG.info("loadAd");
        // Callbacks arrive on the main thread because AvAdLoader posts them through its handler;
        // onOpened is reported as a click.
        loader.load(new AvAdListener() {
            @Override
            public void onOpened() {
                LOG.info("onAdOpened");
                composite.onClicked(AvNativeAd.this);
            }

            @Override
            public void onError(String msg) {
                LOG.info("onAdError:" + msg);
                composite.onFailed(AvNativeAd.this, msg);
            }

            @Override
            public void onLoaded() {
                LOG.info("onAdLoaded");
                composite.onLoaded(AvNativeAd.this);
            }
        });
        // onLoad is sent once the request has started, and the timer starts only after that.
        composite.onLoad(this);
        timeoutTimer.start();
        // Assigned last, so the getters and bindView see null until load() has run.
        adLoader = loader;
    }

    /**
     * Does nothing before load(); otherwise it replaces the view's click listener with the
     * loader's.
     */
    @Override
    public void bindView(View contentView) {
        if (adLoader != null) {
            adLoader.bindClick(contentView);
        }
    }

    @Override
    public void bindView(Object data, final View targetView) {
        // Only non-empty strings are treated as image URLs, and other data is ignored. A loaded
        // bitmap becomes the view background and then queues an impression; failures and cancels
        // are silent.
        if (data instanceof String) {
            if (!StringUtils.isEmpty((String) data)) {
                String image = (String) data;
                ImageLoader.getInstance().loadImage(image, new ImageLoadingListener() {

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        if (loadedImage != null) {
                            targetView.setBackgroundDrawable(new BitmapDrawable(loadedImage));
                            if (adLoader != null) {
                                adLoader.reportImpression();
                            }
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                });
            }
        }
    }

    @Override
    public Object getExtras() {
        // The icon from the ad response, an empty string before it loads, or null before load().
        return adLoader != null ? adLoader.getIcon() : null;
    }

    @Override
    public String getDescription() {
        return "";
    }

}
