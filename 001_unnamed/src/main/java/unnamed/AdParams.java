/*
 * Builds the string-keyed map that every ad load receives, and reads typed values back out of it.
 * toParams copies the unit's url, ad id, timeout and limit, plus the unit itself. applyConfig then
 * fills a missing url or a non-positive timeout from the strategy held in UpdateManager's config.
 * The getters give null or the caller's default when the map or the key is missing. Type
 * conversion is left to ObjectConverter.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class AdParams {
    /**
     * The builders here and the typed getters share these keys. Renaming one breaks any reader
     * that still uses the old string.
     */
    public static final String URL = "url";
    public static final String AD_ID = "adId";
    public static final String TIMEOUT = "timeout";
    public static final String LIMIT = "limit";
    public static final String AD_PLACE_INFO = "adPlaceInfo";
	public static final String AD_UNIT_INFO = "adUnitInfo";

    public static Map<String, Object> toParams(AdUnitInfo adInfo) {
        // A new map is made on each call, so callers can add entries, as toParams(adSlot, adInfo)
        // does. A null unit gives an empty map, not null.
        final Map<String, Object> params = new HashMap<String, Object>();
        if (adInfo == null) {
            return params;
        }
        params.put(URL, adInfo.getUrl());
        params.put(AD_ID, adInfo.getAdId());
        params.put(TIMEOUT, adInfo.getTimeout());
        params.put(LIMIT, adInfo.getLimit());
        params.put(AD_UNIT_INFO, adInfo);
        // The strategy is looked up on every call, so a newer config is used from the next load
        // onward. A null strategy leaves the copied values untouched.
        final AdStrategy config = getDefaultConfig();
        applyConfig(params, adInfo, config);
        return params;
    }

    /**
     * Returns null when any link in the update, ad detail and strategy chain is missing.
     */
    public static AdStrategy getDefaultConfig() {
        final UpdateWrapper u = UpdateManager.getInstance().getConfig();
        if (u == null) {
            return null;
        }
        if (u.getDetail() == null) {
            return null;
        }
        if (u.getDetail().getStrategy() == null) {
            return null;
        }
        return u.getDetail().getStrategy();
    }

    public static Map<String, Object> toParams(AdSlot adSlot, AdUnitInfo adInfo) {
        final Map<String, Object> params = toParams(adInfo);
        if (params != null) {
            params.put(AD_PLACE_INFO, adSlot);
        }
        return params;
    }

    /**
     * Only AV and APX units can get a url from the config. Any other network or url kind gives
     * null, as does a null argument.
     */
    public static String getAdUrl(AdUnitInfo adInfo, AdStrategy config) {

        if (adInfo == null) {
            return null;
        }
        if (config == null) {
            return null;
        }
        // The AV and APX checks are separate if statements. An AV unit whose url kind matches no
        // branch falls through to the APX test and then to null.
        if (ImeApiUtils.isMatch(adInfo.getNetwork(), AdNetworks.AV)) {
            if (ImeApiUtils.isMatch(adInfo.getUrlKind(), AdUrlKind.PRIMARY)) {
                return config.getText2();
            }

            else if (ImeApiUtils.isMatch(adInfo.getUrlKind(), AdUrlKind.SECONDARY)) {
                return config.getText3();
            } else if (ImeApiUtils.isMatch(adInfo.getUrlKind(), AdUrlKind.TERTIARY)) {
                return config.getText1();
            }
        }
        if (ImeApiUtils.isMatch(adInfo.getNetwork(), AdNetworks.APX)) {
            if (ImeApiUtils.isMatch(adInfo.getUrlKind(), AdUrlKind.PRIMARY)) {
                return config.getText12();
            }

            else if (ImeApiUtils.isMatch(adInfo.getUrlKind(), AdUrlKind.SECONDARY)) {
                return config.getText13();
            } else if (ImeApiUtils.isMatch(adInfo.getUrlKind(), AdUrlKind.TERTIARY)) {
                return config.getText11();
            }
        }
        return null;
    }

    /**
     * A missing key and a key mapped to null both give null, and so does a null map.
     */
    public static Object get(Map<String, Object> params, String key) {
        if (params == null) {
            return null;
        }
        if (!params.containsKey(key)) {
            return null;
        }
        return params.get(key);
    }

    public static String getString(Map<String, Object> params, String key) {
		return ObjectConverter.toStringOrNull(get(params, key));
    }

    public static String getString(Map<String, Object> params, String key, String defaultValue) {
		return ObjectConverter.getString(get(params, key), defaultValue);
    }

    public static int getInt(Map<String, Object> params, String key, int defaultValue) {
		return ObjectConverter.getInt(get(params, key), defaultValue);
    }

    public static long getLong(Map<String, Object> params, String key, long defaultValue) {
		return ObjectConverter.getLong(get(params, key), defaultValue);
    }

    /**
     * Fills only gaps: a non-empty url or a positive timeout from the unit is never overwritten.
     * Any null argument leaves the map unchanged.
     */
    public static void applyConfig(Map<String, Object> params, AdUnitInfo a, AdStrategy config) {
        if ((params == null) || (a == null) || (config == null)) {
            return;
        }

        // Example: a unit with an empty url and an AV network of PRIMARY kind takes
        // config.getText2(). If that value is empty too, the url stays as it was.
        final String url = getString(params, URL);
        if (StringUtils.isEmpty(url)) {
            final String u2 = getAdUrl(a, config);
            if (!StringUtils.isEmpty(u2)) {
                params.put(URL, u2);
            }
        }

        // A missing, zero or negative timeout counts as unset. Example: unit timeout 0 and config
        // timeout 5000 stores 5000, while a config value of 0 leaves the map unchanged.
        final long timeout = getLong(params, TIMEOUT, -1L);
        if (timeout <= 0) {
            final long t = config.getTimeout();
            if (t > 0) {
                // Stored as a Long whatever type the unit's own timeout had, so readers should use
                // getLong rather than cast.
                params.put(TIMEOUT, t);
            }
        }
    }

    /**
     * Gives null when the map is null, the key is absent, or the value is not an AdUnitInfo. A
     * wrong type therefore never causes a ClassCastException.
     */
    public static AdUnitInfo getAdUnitInfo(Map<String, Object> params, String key) {
        AdUnitInfo a = null;
        if ((params != null) && params.containsKey(key)) {
            final Object o = params.get(key);
            if (o instanceof AdUnitInfo) {
                a = (AdUnitInfo) o;
            }
        }
        return a;
    }
}
