package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class CustomNativeAd extends NativeAdRenderer {
    final static Logger LOG = LoggerFactory.getLogger("AdNativeCustom");

    /**
     * Posts the load result so that listeners hear it after load() returns rather than from inside
     * it.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    final ListenerAdapters.NativeListenerAdapter tracker = new ListenerAdapters.NativeListenerAdapter();
    Context context;
    AdUnitInfo adUnit;

    /**
     * The composite from the latest load(), used by the posted result and by click reporting.
     */
    NativeListener listener;

    @Override
    public AdTracker getNativeAd() {
        return tracker;
    }

    @Override
    public Object getTitleObject() {
        return adUnit != null ? adUnit.getTitleObject() : null;
    }

    @Override
    public String getTitle() {
        return adUnit != null ? adUnit.getTitle() : null;
    }

    @Override
    public void load(final Context context, Map<String, Object> params, NativeListener callback) {
        this.context = context;
        NativeActionListener actionListener = new NativeActionListener();
        final NativeListener composite = new CompositeNativeListener(tracker, actionListener, callback);
        listener = composite;

        adUnit = AdParams.getAdUnitInfo(params, "adUnitInfo");
        // No TimeoutTimer is created, because the result is posted immediately.
        actionListener.setTarget((TimeoutTimer) null);

        LOG.info("loadAd");

        composite.onLoad(this);

        // A missing adUnitInfo parameter is the only failure case.
        if (adUnit == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LOG.info("onFailed");
                    listener.onFailed(CustomNativeAd.this, "ad is empty");
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LOG.info("onLoaded");
                    listener.onLoaded(CustomNativeAd.this);
                }
            });
        }
    }

    /**
     * Unlike AvAdLoader, this reports onClicked even when the URL is empty, filtered or fails to
     * open, and start failures are swallowed silently.
     */
    @Override
    public void bindView(View contentView) {
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String url = getClickUrl();

                    // URLs that the SDK manager's filter rejects are not opened, but the click is
                    // still reported below.
                    if (!AdSdkManager.getInstance().shouldFilter(url) && !StringUtils.isEmpty(url)) {
                        Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }
                } catch (Exception e) {
                }

                try {
                    if (listener != null) {
                        listener.onClicked(CustomNativeAd.this);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void bindView(Object data, final View targetView) {
        if (data instanceof String) {
            if (!StringUtils.isEmpty((String) data)) {
                String image = (String) data;
                try {
                    // "res://drawable/<name>" points at a bundled drawable
                    Uri imageUri = Uri.parse(image);
                    if ("res".equalsIgnoreCase(imageUri.getScheme())) {
                        List<String> segs = imageUri.getPathSegments();
                        if (segs != null && segs.size() > 0) {
                            String rType = imageUri.getAuthority();
                            String rName = segs.get(0);
                            if ("drawable".equalsIgnoreCase(rType) && (rName != null)) {
                                int rId = AdSdkManager.getInstance().getValue((rName));
                                // An id of 0 or less means no match and falls through to the image
                                // loader, as does any exception in this block.
                                if (rId > 0) {
                                    Drawable d = context.getResources().getDrawable(rId);
                                    if (targetView instanceof ImageView) {
                                        ((ImageView) targetView).setImageDrawable(d);
                                    } else {
                                        targetView.setBackgroundDrawable(d);
                                    }
                                    // Skips the image loader once a bundled drawable is shown.
                                    return;
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                }

                // Other strings, and res URIs that do not resolve, load asynchronously; an
                // ImageView gets the bitmap as its image and any other view gets it as background.
                // No impression is reported here.
                ImageLoader.getInstance().loadImage(image, new ImageLoadingListener() {

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        if (loadedImage != null) {
                            if (targetView instanceof ImageView) {
                                ((ImageView)targetView).setImageDrawable(new BitmapDrawable(loadedImage));
                            } else {
                                targetView.setBackgroundDrawable(new BitmapDrawable(loadedImage));
                            }

                        }

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {

                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                });
            }
        }
    }

    @Override
    public Object getExtras() {
        return (adUnit != null ? adUnit.getIconObject() : null);
    }

    @Override
    public String getDescription() {
        return (adUnit != null ? adUnit.getDescription() : null);
    }

    /**
     * Null, not empty, when there is no ad unit; the click handler checks for empty before
     * opening.
     */
    public String getClickUrl() {
        return (adUnit != null ? adUnit.getClickUrl() : null);
    }

}
