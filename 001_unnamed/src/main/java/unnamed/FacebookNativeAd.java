/*
 * Wraps a com.facebook.ads NativeAd behind the NativeAdRenderer contract. load() creates the ad
 * and routes its callbacks through a composite listener that also feeds the tracker and the
 * timeout holder. It then starts the load and the timer. The getters and bindView read the stored
 * NativeAd directly, so either load() or the protected constructor must have supplied one.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FacebookNativeAd extends NativeAdRenderer {
    final static Logger LOG = LoggerFactory.getLogger("AdNativeFacebook");

    final ListenerAdapters.NativeListenerAdapter tracker = new ListenerAdapters.NativeListenerAdapter();
    NativeAd nativeAd;
    public FacebookNativeAd() {}
    /**
     * Wraps an existing NativeAd without going through load().
     */
    protected FacebookNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public AdTracker getNativeAd() {
        return tracker;
    }

    @Override
    public Object getTitleObject() {
        // Returns the cover image as the title object; as a NativeAd.Image, bindView can display
        // it.
        return nativeAd.getAdCoverImage();
    }

    @Override
    public String getTitle() {
        return nativeAd.getAdTitle();
    }

    @Override
    public void load(Context context, Map<String, Object> params, NativeListener callback) {
        NativeActionListener actionListener = new NativeActionListener();
        final NativeListener composite = new CompositeNativeListener(tracker, actionListener, callback);
        String adId = AdParams.getString(params, "adId");

        // The earlier nativeAd is replaced only at the end of load().
        final NativeAd nativeAd = new NativeAd(context, adId);

        TimeoutTimer timeoutTimer = new TimeoutTimer(AdParams.getLong(params, "timeout", -1), new Runnable() {
            @Override
            public void run() {
                LOG.info("onAdTimeout");
                composite.onFailed(FacebookNativeAd.this, "timeout");
            }
        });

        actionListener.setTarget(timeoutTimer);
        nativeAd.setAdListener(new AdListener() {

            @Override
            public void onAdClicked(Ad arg0) {
                LOG.info("onAdClicked");
                composite.onClicked(FacebookNativeAd.this);
            }

            @Override
            public void onAdLoaded(Ad arg0) {
                LOG.info("onAdLoaded");
                composite.onLoaded(FacebookNativeAd.this);
            }

            @Override
            public void onError(Ad arg0, AdError error) {
                LOG.info("onError:" + error.getErrorCode() + ":" + error.getErrorMessage());
                composite.onFailed(FacebookNativeAd.this, error.getErrorCode() + ":" + error.getErrorMessage());
            }
        });
        LOG.info("loadAd");
        nativeAd.loadAd();
        composite.onLoad(this);
        timeoutTimer.start();

        this.nativeAd = nativeAd;
    }

    @Override
    public void bindView(View contentView) {
        // The SDK handles clicks on the registered view and reports them back through onAdClicked.
        nativeAd.registerViewForInteraction(contentView);
    }

    @Override
    public void bindView(Object data, View targetView) {
        // Only NativeAd.Image data shown in an ImageView is handled, and anything else is ignored;
        // the SDK downloads and sets the image itself.
        if (data instanceof NativeAd.Image && targetView instanceof ImageView) {
            NativeAd.Image adImage = (NativeAd.Image) data;
            NativeAd.downloadAndDisplayImage(adImage, (ImageView) targetView);
        }
    }

    @Override
    public Object getExtras() {
        // Returns the icon image, which bindView can display.
        return nativeAd.getAdIcon();
    }

    @Override
    public String getDescription() {
        return nativeAd.getAdSubtitle();
    }
}
