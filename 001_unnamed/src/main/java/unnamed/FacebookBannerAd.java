/*
 * Loads a 50dp-high banner through the com.facebook.ads SDK and forwards its click, load and error
 * callbacks to a composite listener shared with the tracker and a timeout-holding action listener.
 * getView exposes the banner once load() has created it.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FacebookBannerAd extends AdRenderer {
    final static Logger LOG = LoggerFactory.getLogger("AdBannerFacebook");

    final ListenerAdapters.BannerListener tracker = new ListenerAdapters.BannerListener();

    AdView adView;

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void load(Context context, Map<String, Object> params, RendererListener callback) {
        ActionListener actionListener = new ActionListener();
        final RendererListener composite = new CompositeListener(tracker, actionListener, callback);
        String adId = AdParams.getString(params, "adId");

        final AdView adView = new AdView(context, adId, AdSize.BANNER_HEIGHT_50);

        // On expiry the same composite gets a failure with "timeout"; -1 is used when the
        // parameter is missing.
        TimeoutTimer timeoutTimer = new TimeoutTimer(AdParams.getLong(params, "timeout", -1), new Runnable() {
            @Override
            public void run() {
                LOG.info("onAdTimeout");
                composite.onFailed(FacebookBannerAd.this, "timeout");
            }
        });

        actionListener.setTarget(timeoutTimer);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdClicked(Ad arg0) {
                LOG.info("onAdClicked");
                composite.onClicked(FacebookBannerAd.this);
            }

            @Override
            public void onAdLoaded(Ad arg0) {
                LOG.info("onAdLoaded");
                composite.onLoaded(FacebookBannerAd.this);
            }

            @Override
            public void onError(Ad arg0, AdError error) {
                LOG.info("onError:" + error.getErrorCode() + ":" + error.getErrorMessage());
                // The failure text is code and message joined by a colon, so code 1001 with
                // message M becomes "1001:M".
                composite.onFailed(FacebookBannerAd.this, error.getErrorCode() + ":" + error.getErrorMessage());
            }
        });
        LOG.info("loadAd");
        // loadAd is asynchronous; onLoad and the timer start right after the request is issued.
        adView.loadAd();
        composite.onLoad(this);
        timeoutTimer.start();

        this.adView = adView;
    }

}
