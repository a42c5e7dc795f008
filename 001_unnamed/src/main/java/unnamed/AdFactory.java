/*
 * Chooses an ad unit from a slot according to the slot's selection mode. It then builds the
 * renderer or controller that matches that unit's network, and starts loading it with a map from
 * AdParams. selectAdUnit handles three modes: none, first unit, and weighted random pick. Each
 * create method tests the network against a fixed list and returns null when nothing matches. Each
 * loadAd overload does nothing for a null target, so the result of a create call can be passed
 * straight in.
 */
package unnamed;

import android.content.Context;

import java.util.List;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdFactory {
    static final Logger LOG = LoggerFactory.getLogger("AdUtil");
    /**
     * One generator shared by all weighted picks. java.util.Random is thread-safe, so concurrent
     * selections can share it.
     */
    static final Random random = new Random();

    /**
     * A null slot gives null. Otherwise the slot's config and unit list go to the overload below.
     */
    public static AdUnitInfo selectAdUnit(AdSlot adSlot) {

        if (adSlot == null) {
            return null;
        }
        return selectAdUnit(adSlot.getAdConfig(), adSlot.getAdUnits());
    }

    public static AdUnitInfo selectAdUnit(int adConfig, List<AdUnitInfo> adUnits) {

		// The modes are tested in the order NONE, FIRST, AdType, and the first match decides. A
		// config that matches none of them falls through to the final null.
		if (ImeApiUtils.isMatch(adConfig, AdSelectMode.NONE)) {
            return null;
		} else if (ImeApiUtils.isMatch(adConfig, AdSelectMode.FIRST)) {
            // An empty unit list gives null instead of an index error.
            if (ListUtils.size(adUnits) <= 0) {
                return null;
            }
            // If the first entry is null, it is returned as is.
            return adUnits.get(0);
		} else if (ImeApiUtils.isMatch(adConfig, AdSelectMode.AdType)) {
            if (ListUtils.size(adUnits) <= 0) {
                return null;
            }
            // pick one unit at random, weighted by each unit's weight
            int total = 0;
            for (final AdUnitInfo x : adUnits) {
                if (x != null) {
                    total += x.getWeight();
                }
            }
            // A zero total means every entry was null or weighted zero. Random.nextInt also throws
            // on a bound that is not positive, so this check must come before it.
            if (total <= 0) {
                return null;
            }

            // Example: weights 3, 1 and 6 give a total of 10. Draws 0–2 pick the first unit, draw
            // 3 picks the second, and draws 4–9 pick the third.
            int current = random.nextInt(total);
            int start = 0;
            for (final AdUnitInfo x : adUnits) {
                // Null entries are skipped here just as in the summing loop, so the running sum
                // lines up with the total.
                if (x == null) {
                    continue;
                }
                start += x.getWeight();
                if (current < start) {
                    return x;
                }
            }
        }
        // Reached when no mode matches the config.
        return null;
    }

    /**
     * adInfo must not be null; its network is read without a check.
     */
    public static AdRenderer createRenderer(AdUnitInfo adInfo) {
        return createRenderer(adInfo.getNetwork());
    }

    public static NativeAdRenderer createNativeRenderer(AdUnitInfo adInfo) {
        return createNativeRenderer(adInfo.getNetwork());
    }

    public static NativeAdRenderer createNativeRenderer(AdSlot adSlot, AdUnitInfo adInfo) {
        // A slot in FALLBACK mode always gets FallbackNativeAd. In that case adInfo is never read,
        // so it may be null, but adSlot must not be.
        if (ImeApiUtils.isMatch(adSlot.getAdConfig(), AdSelectMode.FALLBACK)) {
            return new FallbackNativeAd();
        }
        return createNativeRenderer(adInfo.getNetwork());
    }

    public static NativeListRenderer createNativeListRenderer(AdUnitInfo adInfo) {
        return createNativeListRenderer(adInfo.getNetwork());
    }

    public static AdController createController(AdUnitInfo adInfo) {
        return createController(adInfo.getNetwork());
    }

    /**
     * Networks are tested in a fixed order and the first match wins. An unknown network gives
     * null. There is no CUSTOM branch for banners.
     */
    public static AdRenderer createRenderer(int network) {
        if (ImeApiUtils.isMatch(network, AdNetworks.ADMOB)) {
            return new AdmobBannerAd();
        }
        if (ImeApiUtils.isMatch(network, AdNetworks.FACEBOOK)) {
            return new FacebookBannerAd();
        }
        if (ImeApiUtils.isMatch(network, AdNetworks.AV)) {
            return new AvBannerAd();
        }
        if (ImeApiUtils.isMatch(network, AdNetworks.APX)) {
            return new ApxBannerAd();
        }
        if (ImeApiUtils.isMatch(network, AdNetworks.INMOBI)) {
            return new BannerInmobiAd();
        }
        return null;
    }

    public static NativeAdRenderer createNativeRenderer(int network) {
        if (ImeApiUtils.isMatch(network, AdNetworks.ADMOB)) {
            return new AdmobNativeAd();
        }
        if (ImeApiUtils.isMatch(network, AdNetworks.FACEBOOK)) { return new FacebookNativeAd(); }
        if (ImeApiUtils.isMatch(network, AdNetworks.AV)) {
            return new AvNativeAd();
        }
        if (ImeApiUtils.isMatch(network, AdNetworks.APX)) {
            return new ApxNativeAd();
        }
        if (ImeApiUtils.isMatch(network, AdNetworks.CUSTOM)) {
            return new CustomNativeAd();
        }
        if (ImeApiUtils.isMatch(network, AdNetworks.INMOBI)) {
            return new NativeInmobiAd();
        }
        return null;

    }

    /**
     * Only FACEBOOK has a list renderer; every other network gives null.
     */
    public static NativeListRenderer createNativeListRenderer(int network) {
        if (ImeApiUtils.isMatch(network, AdNetworks.FACEBOOK)) {
            return new NativeListFacebookAd();
        }

        return null;
    }

    /**
     * Only CUSTOM has a controller, a CustomUrlAd.
     */
    public static AdController createController(int network) {
        if (ImeApiUtils.isMatch(network, AdNetworks.CUSTOM)) {
            return new CustomUrlAd();
        }

        return null;
    }

    /**
     * A null renderer returns without calling the listener, so the caller hears nothing back.
     */
    public static void loadAd(Context ctx, AdRenderer renderer, AdUnitInfo adInfo, AdRenderer.RendererListener listener) {
        if (renderer == null) {
            return;
        }
        renderer.load(ctx, AdParams.toParams(adInfo), listener);
    }

    /**
     * This overload also stores the slot in the map under AD_PLACE_INFO.
     */
    public static void loadAd(Context ctx, NativeAdRenderer nativeRenderer, AdSlot adSlot, AdUnitInfo adInfo, NativeAdRenderer.NativeListener listener) {
        if (nativeRenderer == null) {
            return;
        }
        nativeRenderer.load(ctx, AdParams.toParams(adSlot, adInfo), listener);
    }

    public static void loadAd(Context ctx, NativeAdRenderer nativeRenderer, AdUnitInfo adInfo, NativeAdRenderer.NativeListener listener) {
        if (nativeRenderer == null) {
            return;
        }
        nativeRenderer.load(ctx, AdParams.toParams(adInfo), listener);
    }

    public static void loadAd(Context ctx, NativeListRenderer nativeListRenderer, AdUnitInfo adInfo, NativeListRenderer.ListListener listener) {
        if (nativeListRenderer == null) {
            return;
        }
        nativeListRenderer.load(ctx, AdParams.toParams(adInfo), listener);
    }

    public static void loadAd(Context ctx, AdController controller, AdUnitInfo adInfo, AdController.ControllerListener listener) {
        if (controller == null) {
            return;
        }
        controller.load(ctx, AdParams.toParams(adInfo), listener);
    }

}
