package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/** Shows a sticker image (file://, drawable:// or http uri) in a palette cell. */
public class ImageLoaderHelper {
    private static ImageLoaderHelper instance;

    public static synchronized ImageLoaderHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoaderHelper(); // the loader is set up by MainApp
        }
        return instance;
    }

    public void loadImage(String uri, ImageView view) {
        ImageLoader.getInstance().displayImage(uri, view, ImageLoaderConfig.getSampleOptions());
    }
}
