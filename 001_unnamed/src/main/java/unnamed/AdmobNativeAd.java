/*
 * Native renderer for Google Mobile Ads that never produces an ad. load reports onLoad and then
 * posts onFailed with "not supported!" to the main thread. All content getters return null and
 * both bindView methods do nothing, so only getNativeAd returns an object.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdmobNativeAd extends NativeAdRenderer
{
	static final Logger logger = LoggerFactory.getLogger("AdNativeAdmob");

	/**
	 * Main-looper handler, so the failure callback runs on the UI thread whichever thread called
	 * load.
	 */
	final Handler mainHandler = new Handler(Looper.getMainLooper());
	final ListenerAdapters.NativeListenerAdapter holder = new ListenerAdapters.NativeListenerAdapter();

	@Override
	public void load(Context context, Map<String, Object> params,
			final NativeListener listener)
	{
		final NativeActionListener actionListener = new NativeActionListener();
		final NativeListener pl = new CompositeNativeListener(holder,
				actionListener, listener);

		// No timeout timer exists here, so the action listener gets a null target.
		actionListener.setTarget(null);

		logger.info("loadAd");

		// The load start is reported synchronously, but the failure is posted to the main thread,
		// so the caller always gets it after load has returned.
		pl.onLoad(this);

		// not supported
		mainHandler.post(new Runnable()
		{
			public void run()
			{
				logger.info("onFailed");
				pl.onFailed(AdmobNativeAd.this, "not supported!");
			}
		});
	}

	@Override
	public AdTracker getNativeAd()
	{
		return holder;
	}

	@Override
	public Object getTitleObject()
	{
		// Null title object, title, extras and description match the fact that no ad content is
		// ever held.
		return null;
	}

	@Override
	public String getTitle()
	{
		return null;
	}

	@Override
	public void bindView(View view)
	{
	}

	@Override
	public void bindView(Object object, View view)
	{
	}

	@Override
	public Object getExtras()
	{
		return null;
	}

	@Override
	public String getDescription()
	{
		return null;
	}
}
