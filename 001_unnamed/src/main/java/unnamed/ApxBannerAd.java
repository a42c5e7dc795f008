/*
 * Loads a banner from an Apx endpoint into an ApxAdView and reports its lifecycle to a renderer
 * listener. load reads "url" (empty when absent) and "adId", wires a timeout and the view's
 * callbacks into one composite listener, and starts the load. It then reports onLoad and starts
 * the timer. getView returns null until load has finished.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.rendalia.ad.sdk.apx.ApxAdView;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApxBannerAd extends AdRenderer
{
	static final Logger logger = LoggerFactory.getLogger("AdBannerApx");

	ApxAdView apxView;

	final ListenerAdapters.BannerListener holder = new ListenerAdapters.BannerListener();

	@Override
	public View getView()
	{
		return apxView;
	}

	@Override
	public void load(Context context, final Map<String, Object> params,
			final RendererListener pListener)
	{
		final ActionListener actionListener = new ActionListener();
		final RendererListener compositeListener = new CompositeListener(
				holder, actionListener, pListener);

		String url = AdParams.getString(params, "url", "");
		String adId = AdParams.getString(params, "adId");
		ApxAdView adView = new ApxAdView(
				context, url, adId);

		// The delay comes from the "timeout" param, or -1L when absent; on expiry onFailed gets
		// "timeout".
		TimeoutTimer timeoutTimer = new TimeoutTimer(AdParams.getLong(params,
				"timeout", -1L), new Runnable()
		{
			public void run()
			{
				logger.info("onAdTimeout");
				compositeListener.onFailed(ApxBannerAd.this, "timeout");
			}
		});
		actionListener.setTarget(timeoutTimer);

		logger.info("loadAd");
		// onAdOpened maps to onClicked, onAdError to onFailed with the message passed on
		// unchanged, and onAdLoaded to onLoaded.
		adView.loadAd(new ApxAdListener()
		{

			@Override
			public void onAdOpened()
			{
				logger.info("onAdOpened");
				compositeListener.onClicked(ApxBannerAd.this);
			}

			@Override
			public void onAdError(String message)
			{
				logger.info("onAdError:" + message);
				compositeListener.onFailed(ApxBannerAd.this, message);

			}

			@Override
			public void onAdLoaded()
			{
				logger.info("onAdLoaded");
				compositeListener.onLoaded(ApxBannerAd.this);
			}

		});

		// The load start is reported before any load result, the timer starts after it, and
		// apxView is set last.
		compositeListener.onLoad(this);
		timeoutTimer.start();

		apxView = adView;
	}
}
