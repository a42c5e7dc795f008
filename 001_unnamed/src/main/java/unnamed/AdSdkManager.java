/*
 * Process-wide holder that init must set up before the preference-based methods are used. Until
 * then, context is null and getPreferences would throw. init stores the Context. It schedules
 * fetchGoogleAdId at once and every six hours on a SerialExecutor, then runs AdIdCache.restore and
 * CacheTimestamps.write against the "ad" preferences. getGoogleAdId tries the fetched id first,
 * then the cached one, then a stored random UUID. An optional filter and value provider act as
 * hooks that give a neutral answer when unset.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdSdkManager implements InputExtension {

	public static interface AdFilter {
		boolean accept(String type);
	}

	public static interface ValueProvider {
		int provide(String key);
	}

	/**
	 * Gives the instance made when the class loads. The public constructor can still make separate
	 * instances that this method never returns.
	 */
	public static AdSdkManager getInstance() {
		return instance;
	}

	/**
	 * Static and needs only a context, so it works before init.
	 */
	public static long getCacheTimestamp(Context context) {
		return CacheTimestamps.read(context.getSharedPreferences(PREF, 0));
	}

	/**
	 * shouldFilter and getValue copy these hooks into locals first. A concurrent setter call
	 * therefore cannot null one between the check and the call.
	 */
	AdFilter filter;
	Context context;
	ValueProvider valueProvider;

	final static Logger logger = LoggerFactory.getLogger("AdSDK");

	static final String GOOGLE_AD_ID_CACHED = "google_ad_id_cached";
	static final String PREF = "ad";
	static final String GOOGLE_AD_ID = "google_ad_id";

	final SerialExecutor worker = new SerialExecutor("AdSDK", 2);

	/**
	 * Null until the first fetch runs. After that it holds whatever the last fetch returned, even
	 * an empty id.
	 */
	String googleAdId;
	static AdSdkManager instance = new AdSdkManager();

	public AdSdkManager() {
		super();
	}

	public String getGoogleAdId() {
		String deviceId = googleAdId;
		// Example: on a fresh install with no fetch done yet, a UUID is generated and saved under
		// GOOGLE_AD_ID. Later calls return that same UUID until a real id has been cached.
		if (StringUtils.isEmpty(deviceId)) {
			deviceId = getPreferences().getString(GOOGLE_AD_ID_CACHED, "");
			if (StringUtils.isEmpty(deviceId)) {
				deviceId = getPreferences().getString(GOOGLE_AD_ID, "");
				if (StringUtils.isEmpty(deviceId)) {
					deviceId = UUID.randomUUID().toString();
					final SharedPreferences.Editor editor = getPreferences().edit();
					editor.putString(GOOGLE_AD_ID, deviceId);
					// commit writes to disk synchronously, so the UUID is saved before it is
					// returned.
					editor.commit();
				}
			}
		}
		return deviceId;
	}

	public SharedPreferences getPreferences() {
		// Mode 0 is Context.MODE_PRIVATE.
		return context.getSharedPreferences(PREF, 0);
	}

	@Override
	public void init(Context context) {
		// context must be set before scheduling, because the first fetch runs with no delay and
		// reads it.
		this.context = context;
		worker.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				fetchGoogleAdId();
			}
		}, 0, TimeUnit.HOURS.toMillis(6));
		AdIdCache.restore(this.context, getPreferences());

		CacheTimestamps.write(this.context, getPreferences());

	}

	void fetchGoogleAdId() {
		try {
			// Any exception from the lookup is logged and swallowed. The previous cached id stays
			// in preferences, and only a non-empty id replaces it.
			googleAdId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
			if (!StringUtils.isEmpty(googleAdId)) {
				final SharedPreferences.Editor editor = getPreferences().edit();
				editor.putString(GOOGLE_AD_ID_CACHED, googleAdId);
				editor.commit();
			}
		} catch (final Exception e) {
			logger.warn("updateGoogleAdId:", e);
		}
	}

	public void setFilter(AdFilter filter) {
		this.filter = filter;
	}

	public void setValueProvider(ValueProvider valueProvider) {
		this.valueProvider = valueProvider;
	}

	/**
	 * With no filter set, nothing is filtered. Otherwise the filter's accept result is returned
	 * unchanged.
	 */
	public boolean shouldFilter(String type) {
		final AdFilter f = filter;
		if (f == null) {
			return false;
		}
		return f.accept(type);
	}

	/**
	 * Gives 0 for every key when no provider is set.
	 */
	public int getValue(String key) {
		ValueProvider v = valueProvider;
		if (v == null) {
			return 0;
		}
		return v.provide(key);
	}

}
