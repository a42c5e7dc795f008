/*
 * Fetches one native ad from an Apx endpoint and makes a view clickable for it. loadAd runs the
 * fetch through ApxUtil on a new thread and posts every outcome to the main thread. On success it
 * stores the first ad in adItem before onAdLoaded runs. The getters read adItem and return ""
 * until then, and bindView opens the click URL and notifies the listener stored by loadAd.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.rendalia.ad.sdk.apx.ApxNativeAdResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApxNativeLoader
{
	static final Logger logger = LoggerFactory.getLogger("ApxAdNative");

	final Handler mainHandler = new Handler(Looper.getMainLooper());

	final Context context;
	final String url;
	final String adId;

	ApxNativeAdResponse response;
	ApxNativeAdResponse.Ad adItem;
	/**
	 * Set by loadAd and read by the click handler; while it is null a click skips onAdOpened.
	 */
	ApxAdListener listener;

	public ApxNativeLoader(Context context, String url, String adId)
	{
		this.context = context;
		this.adId = adId;
		this.url = url;
	}

	public String getTitle()
	{
		return adItem != null ? adItem.getTitle() : "";
	}

	public Object getIcon()
	{
		return adItem != null ? adItem.getIcon() : "";
	}

	public String getClickUrl()
	{
		return adItem != null ? adItem.getClkurl() : "";
	}

	public void reportClick()
	{
		logger.info("reportOnClick");
	}

	public void reportImpression()
	{
		logger.info("reportOnImpression");
	}

	public void bindView(final View view)
	{
		view.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Stays true when the click URL is empty, so onAdOpened still fires though nothing
				// was launched; only an exception from parsing or startActivity clears it.
				boolean launched = true;
				try
				{
					String clkurl = getClickUrl();

					if (!StringUtils.isEmpty(clkurl))
					{
						Intent intent = new Intent("android.intent.action.VIEW",
								Uri.parse(clkurl));
						// NEW_TASK lets startActivity run from a non-Activity context such as the
						// application context.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}
				catch (Exception e)
				{
					logger.info("startActivity failed:" + e);
					launched = false;
				}

				try
				{
					if (listener != null && launched)
					{
						listener.onAdOpened();
					}
				}
				catch (Exception ignored)
				{
				}

				// Runs on every tap, because exceptions from the listener are swallowed above.
				reportClick();
			}
		});

	}

	public void loadAd(final ApxAdListener listener)
	{
		new Thread()
		{
			public void run()
			{
				String googleAdId = AdSdkManager.getInstance().getGoogleAdId();

				final ApxNativeAdResponse response = ApxUtil.fetchNativeAd(context, url,
						adId, googleAdId, "");
				ApxNativeLoader.this.response = response;

				// fetchNativeAd returns null on any failure, including network and parse errors.
				if (response == null)
				{
					mainHandler.post(new Runnable()
					{
						public void run()
						{
							listener.onAdError("get response error");
						}
					});

					return;
				}

				ApxNativeAdResponse.Ads responseAds = response.getAds();
				if (responseAds == null
						|| responseAds.getAd() == null
						|| responseAds.getAd().size() <= 0)
				{
					mainHandler.post(new Runnable()
					{
						public void run()
						{
							listener.onAdError("no data");
						}
					});

					return;
				}

				// Only the first ad is kept, although the request asks for up to ten.
				final ApxNativeAdResponse.Ad ad = responseAds.getAd().get(0);
				mainHandler.post(new Runnable()
				{
					public void run()
					{
						// adItem is written on the main thread just before onAdLoaded, so the
						// getters see the ad inside that callback.
						ApxNativeLoader.this.adItem = ad;
						listener.onAdLoaded();
					}
				});
			}
		}.start();

		this.listener = listener;
	}
}
