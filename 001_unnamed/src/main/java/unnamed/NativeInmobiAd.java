/*
 * Loads one InMobi native ad through InmobiNativeLoader and parses its JSON content into a title,
 * a click URL and an image URL. The getters expose those values, and return null until the load
 * succeeds. bindView either registers a root view with the loader, or loads an image URL into a
 * view's background through Universal Image Loader. Events go to a composite of the internal
 * recorder, an action listener holding the timeout timer, and the caller. Unlike the banner, there
 * is no Activity check, and the timer is created before the placement id is parsed.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class NativeInmobiAd extends NativeAdRenderer {
    static final Logger logger = LoggerFactory.getLogger("AdNativeInmobi");
    /**
     * This field is assigned after the loader's load() call returns. bindView(View) passes
     * whatever it holds, which is null if load never got that far.
     */
    InmobiNativeLoader nativeAd;
    /**
     * This field stays null until the success callback runs, so the getters return null before
     * then.
     */
    NativeAdData adData;
    final Handler handler = new Handler(Looper.getMainLooper());
    final ListenerAdapters.NativeListenerAdapter listener = new ListenerAdapters.NativeListenerAdapter();

    @Override
    public AdTracker getNativeAd() {
        return listener;
    }

    @Override
    public Object getTitleObject() {
        return adData != null ? adData.imageUrl : null;
    }

    @Override
    public String getTitle() {
        return adData != null ? adData.title : null;
    }

    @Override
    public void load(Context context, Map<String, Object> params, NativeListener listener) {
        NativeActionListener actionListener = new NativeActionListener();
        NativeListener composite = new CompositeNativeListener(this.listener, actionListener, listener);

        String appId = AdParams.getString(params, "url");
        String placementId = AdParams.getString(params, "adId");

        // The SDK is initialised again only when the app id differs from the last one used.
        InmobiHelper.initSdk(context, appId);

        // The timer is created before the id is parsed. If parsing fails, start is never called,
        // so no timeout fires for that load.
        final TimeoutTimer timeoutTimer = new TimeoutTimer(AdParams.getLong(params, "timeout", -1L), new Runnable() {
            public void run() {
                logger.info("onAdTimeout");
                composite.onFailed(NativeInmobiAd.this, "timeout");
            }
        });
        actionListener.setTarget(timeoutTimer);

        long placementIdValue = 0L;
        try {
            // For example, "12345" becomes 12345L. A null or non-numeric id throws; the failure is
            // then posted to the main thread and load returns.
            placementIdValue = Long.parseLong(placementId);
        } catch (Exception e) {
            e.printStackTrace();
            final String finalAdId = placementId;
            handler.post(new Runnable() {
                public void run() {
                    logger.info("adId error:" + finalAdId);
                    composite.onFailed(NativeInmobiAd.this, "adId error:" + finalAdId);
                }
            });
            return;
        }
        InmobiNativeLoader nativeAdLoader = new InmobiNativeLoader(placementIdValue, new InmobiNativeLoader.InmobiNativeLoaderListener() {
            @Override
            public void onLoadSucceeded(InmobiNativeLoader inmobiNativeLoader) {
                logger.info("onAdLoadSucceeded");
                // The loader's data is treated as a JSON string. If parsing fails partway, adData
                // still exists but holds only the fields read before the failure.
                adData = NativeAdData.parse((String) inmobiNativeLoader.getData());
                composite.dispatchLoaded(NativeInmobiAd.this);
            }

            @Override
            public void onLoadFailed(InmobiNativeLoader inmobiNativeLoader, AdError2 adError) {
                logger.info("onAdLoadFailed:" + adError.getCode() + ": " + adError.getMessage());
                composite.onFailed(NativeInmobiAd.this, adError.getCode() + ": " + adError.getMessage());
            }

            @Override
            public void onDismissed(InmobiNativeLoader inmobiNativeLoader) {
                logger.info("onAdDismissed");
            }

            @Override
            public void onDisplayed(InmobiNativeLoader inmobiNativeLoader) {
                logger.info("onAdDisplayed");
            }

            // Leaving the application is reported as a click followed by a leave, because this
            // loader listener has no separate click callback.
            @Override
            public void onLeftApplication(InmobiNativeLoader inmobiNativeLoader) {
                logger.info("onUserLeftApplication");
                composite.dispatchClicked(NativeInmobiAd.this);
                composite.dispatchLeave(NativeInmobiAd.this);
            }
        });
        logger.info("load");
        // The order is: the loader's load is called, then load is dispatched, then the timer
        // starts, and only then is the loader stored.
        nativeAdLoader.load();
        composite.dispatchLoad(this);
        timeoutTimer.start();
        nativeAd = nativeAdLoader;
    }

    @Override
    public void bindView(View rootView) {
        InmobiNativeLoader.registerView(rootView, nativeAd);
    }

    @Override
    public void bindView(Object loaded, final View targetView) {
        // Only a non-empty String is treated as an image URL. Any other object, including null, is
        // ignored.
        if (loaded instanceof String && !StringUtils.isEmpty((String) loaded)) {
            String url = (String) loaded;
            ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        // Only a fully loaded bitmap is applied. Failure and cancellation leave
                        // the view unchanged.
                        targetView.setBackgroundDrawable(new BitmapDrawable(loadedImage));
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    @Override
    public Object getExtras() {
        // Returns the same value as getTitleObject, the parsed image URL.
        return adData != null ? adData.imageUrl : null;
    }

    @Override
    public String getDescription() {
        // Returns the same value as getTitle.
        return adData != null ? adData.title : null;
    }

    static class NativeAdData {
        public String title;
        public String clickUrl;
        public String imageUrl;

        /**
         * Fields are read in order: title, click_url, then image_xhdpi.url. getString throws on a
         * missing key, so the first missing key leaves that field and every later field null. For
         * example, JSON with only "title" gives a title and null URLs, and malformed JSON gives
         * all fields null.
         */
        public static NativeAdData parse(String raw) {
            NativeAdData data = new NativeAdData();
            try {
                JSONObject root = new JSONObject(raw);
                data.title = root.getString("title");
                data.clickUrl = root.getString("click_url");
                data.imageUrl = root.getJSONObject("image_xhdpi").getString("url");
            } catch (Exception e) {
                // 解析失败时返回已填充的部分字段
            }
            return data;
        }
    }
}
