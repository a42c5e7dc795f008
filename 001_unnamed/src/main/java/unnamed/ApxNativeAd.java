/*
 * Native ad renderer backed by an ApxNativeLoader. load starts the loader's background fetch and
 * routes its callbacks and a timeout into one composite listener. It then reports onLoad and
 * starts the timer. Afterwards the getters and bindView(View) delegate to the loader in nativeAd;
 * before load they return null or do nothing. bindView(Object, View) downloads an image URL with
 * Universal Image Loader, sets the image as the view's background and reports an impression.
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

public class ApxNativeAd extends NativeAdRenderer
{
	static final Logger logger = LoggerFactory.getLogger("AdNativeApx");

	/**
	 * Assigned at the end of load, so every reader checks it for null first.
	 */
	ApxNativeLoader nativeAd;

	final ListenerAdapters.NativeListenerAdapter holder = new ListenerAdapters.NativeListenerAdapter();

	@Override
	public void load(Context context, Map<String, Object> params,
			final NativeListener pListener)
	{
		final NativeActionListener actionListener = new NativeActionListener();
		final NativeListener compositeListener = new CompositeNativeListener(
				holder, actionListener, pListener);

		String url = AdParams.getString(params, "url", "");
		String adId = AdParams.getString(params, "adId");
		ApxNativeLoader adView = new ApxNativeLoader(context, url, adId);

		// The delay comes from the "timeout" param, or -1L when absent; on expiry onFailed gets
		// "timeout".
		TimeoutTimer timeoutTimer = new TimeoutTimer(AdParams.getLong(params,
				"timeout", -1L), new Runnable()
		{
			public void run()
			{
				logger.info("onAdTimeout");
				compositeListener.onFailed(ApxNativeAd.this, "timeout");
			}
		});
		actionListener.setTarget(timeoutTimer);

		logger.info("loadAd");
		adView.loadAd(new ApxAdListener()
		{
			@Override
			public void onAdOpened()
			{
				logger.info("onAdOpened");
				compositeListener.onClicked(ApxNativeAd.this);
			}

			@Override
			public void onAdError(String message)
			{
				logger.info("onAdError:" + message);
				compositeListener.onFailed(ApxNativeAd.this, message);

			}

			@Override
			public void onAdLoaded()
			{
				logger.info("onAdLoaded");
				compositeListener.onLoaded(ApxNativeAd.this);
			}
		});

		compositeListener.onLoad(this);
		timeoutTimer.start();

		nativeAd = adView;
	}

	@Override
	public AdTracker getNativeAd()
	{
		return holder;
	}

	@Override
	public Object getTitleObject()
	{
		// The title object and description are fixed empty strings; the real title comes from
		// getTitle.
		return "";
	}

	@Override
	public String getTitle()
	{
		// Null before load; after load, the loader returns "" until an ad has arrived.
		return nativeAd != null ? nativeAd.getTitle() : null;
	}

	@Override
	public void bindView(View view)
	{
		if (nativeAd != null)
		{
			// Makes a tap on the view open the ad's click URL and report the click.
			nativeAd.bindView(view);
		}
	}

	@Override
	public void bindView(Object object, final View targetView)
	{
		// Anything but a non-empty String is ignored, e.g. null or "" from getExtras when no ad
		// has loaded.
		if (!(object instanceof String) || StringUtils.isEmpty((String) object))
		{
			return;
		}
		String url = (String) object;

		ImageLoader.getInstance().loadImage(url, new ImageLoadingListener()
		{
			@Override
			public void onLoadingStarted(String s, View view)
			{
			}

			@Override
			public void onLoadingFailed(String s, View view,
					FailReason failReason)
			{
			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap)
			{
				// Only a completed load with a bitmap acts; a null bitmap, a failure or a
				// cancellation leaves the view untouched and reports no impression.
				if (bitmap != null)
				{
					targetView.setBackgroundDrawable(new BitmapDrawable(bitmap));
					if (nativeAd != null)
					{
						nativeAd.reportImpression();
					}
				}
			}

			@Override
			public void onLoadingCancelled(String s, View view)
			{
			}
		});
	}

	@Override
	public Object getExtras()
	{
		// The extras carry the ad icon: null before load, "" when load has run but no ad has
		// arrived.
		return nativeAd != null ? nativeAd.getIcon() : null;
	}

	@Override
	public String getDescription()
	{
		return "";
	}
}
