/*
 * Loads a banner into an AvAdView from the "url" (empty when absent) and "adId" params and reports
 * its lifecycle to a renderer listener. The view's callbacks and a timeout feed one composite
 * listener built from holder, an action listener aimed at the timer, and the caller's listener.
 * getView returns null until load has assigned the view.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.rendalia.ad.sdk.av.AvAdView;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AvBannerAd extends AdRenderer
{
	static final Logger logger = LoggerFactory.getLogger("AdBannerAv");

	AvAdView avBannerView;

	final ListenerAdapters.BannerListener holder = new ListenerAdapters.BannerListener();

	@Override
	public View getView()
	{
		return avBannerView;
	};

	@Override
	public void load(Context context, final Map<String, Object> params,
			final RendererListener pListener)
	{
		final ActionListener actionListener = new ActionListener();
		final RendererListener compositeListener = new CompositeListener(
				holder, actionListener, pListener);

		String url = AdParams.getString(params, "url", "");
		String adId = AdParams.getString(params, "adId");
		AvAdView adView = new AvAdView(context, url, adId);

		// The delay comes from the "timeout" param, or -1L when absent; on expiry onFailed gets
		// "timeout".
		TimeoutTimer timeoutTimer = new TimeoutTimer(AdParams.getLong(params,
				"timeout", -1L), new Runnable()
		{
			@Override
			public void run()
			{
				logger.info("onAdTimeout");
				compositeListener.onFailed(AvBannerAd.this, "timeout");
			}
		});
		actionListener.setTarget(timeoutTimer);

		logger.info("loadAd");
		// onOpened maps to onClicked, onError to onFailed with the message unchanged, and onLoaded
		// to onLoaded.
		adView.loadAd(new AvAdListener()
		{

			@Override
			public void onOpened()
			{
				logger.info("onAdOpened");
				compositeListener.onClicked(AvBannerAd.this);
			}

			@Override
			public void onError(String message)
			{
				logger.info("onAdError:" + message);
				compositeListener.onFailed(AvBannerAd.this, message);

			}

			@Override
			public void onLoaded()
			{
				logger.info("onAdLoaded");
				compositeListener.onLoaded(AvBannerAd.this); 
			}
		});

		// The load start is reported before any load result, the timer starts after it, and
		// avBannerView is set last.
		compositeListener.onLoad(this);
		timeoutTimer.start();

		this.avBannerView = adView;
	}
}
