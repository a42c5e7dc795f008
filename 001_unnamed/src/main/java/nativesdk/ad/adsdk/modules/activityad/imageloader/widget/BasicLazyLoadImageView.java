package nativesdk.ad.adsdk.modules.activityad.imageloader.widget;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * An image view that shows a picture from a URL once it is loaded, through the app's image loader.
 */
public class BasicLazyLoadImageView extends ImageView {
    public BasicLazyLoadImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void requestDisplayURL(String url) {
        ImageLoader.getInstance().displayImage(url, this);
    }
}
