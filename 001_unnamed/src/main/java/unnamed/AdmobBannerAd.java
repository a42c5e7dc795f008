/*
 * Loads a Google Mobile Ads banner and reports its lifecycle to a renderer listener. load builds
 * an AdView from the "adId" param and routes the SDK callbacks and a timeout into one composite
 * listener. It then issues the request, reports onLoad and starts the timer. getView returns null
 * until load has stored the view.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdmobBannerAd extends AdRenderer
{
	static final Logger logger = LoggerFactory.getLogger("AdBannerAdmob");

	AdView adView;

	/**
	 * Each call to load wraps this same holder into its new composite listener, so it outlives any
	 * single load.
	 */
	final ListenerAdapters.BannerListener holder = new ListenerAdapters.BannerListener();

	@Override
	public View getView()
	{
		return adView;
	};

	@Override
	public void load(Context context, final Map<String, Object> params,
			final RendererListener pListener)
	{
		final ActionListener actionListener = new ActionListener();
		final RendererListener compositeListener = new CompositeListener(
				holder, actionListener, pListener);

		String adId = AdParams.getString(params, "adId");

		// This local shadows the field, which is assigned only at the end of load.
		AdView adView = new AdView(context);
		adView.setAdSize(AdSize.g);
		adView.setAdUnitId(adId);

		// The delay comes from the "timeout" param, or -1L when it is absent; on expiry the same
		// failure path as an SDK error is used, with the message "timeout".
		TimeoutTimer timeoutTimer = new TimeoutTimer(AdParams.getLong(params,
				"timeout", -1L), new Runnable()
		{
			@Override
			public void run()
			{
				logger.info("onAdTimeout");
				compositeListener.onFailed(AdmobBannerAd.this, "timeout");
			}
		});
		actionListener.setTarget(timeoutTimer);

		// a() reports onLoaded, a(int) reports onFailed, b() reports onClicked and d() reports
		// onLeave, each after logging; c() is only logged.
		adView.setAdListener(new AdListener()
		{

			@Override
			public void a()
			{
				logger.info("onAdLoaded");
				compositeListener.onLoaded(AdmobBannerAd.this); 
			}

			@Override
			public void a(int errorCode)
			{
				logger.info("onAdFailedToLoad:" + errorCode);
				// The int code becomes the failure message, e.g. 3 yields "3".
				compositeListener.onFailed(AdmobBannerAd.this, "" + errorCode);
			}

			@Override
			public void b()
			{
				logger.info("onAdOpened");
				compositeListener.onClicked(AdmobBannerAd.this);
			}

			@Override
			public void c()
			{
				logger.info("onAdClosed");
			}

			@Override
			public void d()
			{
				logger.info("onAdLeftApplication");
				compositeListener.onLeave(AdmobBannerAd.this); 
			}

		});

		logger.info("loadAd");
		AdRequest adRequest1 = new AdRequest.Builder().a();
		adView.a(adRequest1);

		// The load start is reported as soon as the request is issued, before any load result. The
		// timer starts only after that.
		compositeListener.onLoad(this);
		timeoutTimer.start();

		this.adView = adView;
	}
}
