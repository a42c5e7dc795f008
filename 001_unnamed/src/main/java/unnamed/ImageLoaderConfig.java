/*
 * Sets up the shared image loader. init reads the screen size and a memory budget, builds one
 * configuration with a single FIFO worker on the shared background executor, and installs it
 * globally; it must run before images are requested. The three getters lazily build option sets
 * once and then return the same instance.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class ImageLoaderConfig {
    static final String TAG = "ImageLoaderUtil";
    /**
     * Returns one seventh of the app's heap limit in bytes, using the larger limit when the
     * manifest requests a large heap on API 11 or later. For example, a memory class of 64 MB
     * gives 64 * 1048576 / 7 = 9586980 bytes.
     */
    static int getMemoryCacheSize(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE));
        boolean largeHeap = (context.getApplicationInfo().flags
                & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        int memoryClass = am.getMemoryClass();
        if (largeHeap && Build.VERSION.SDK_INT >= 11) {
            memoryClass = LargeMemoryHelper.getLargeMemoryClass(am);
        }
        return 1024 * 1024 * memoryClass / 7;
    }

    @TargetApi(11)
    static class LargeMemoryHelper {
        static int getLargeMemoryClass(ActivityManager am) {
            return am.getLargeMemoryClass();
        }
    }

    private static DisplayImageOptions defaultOptions;
    /**
     * The options are built on the first call and shared afterwards; synchronized makes concurrent
     * first calls create only one instance. RGB_565 uses two bytes per pixel with no alpha, and
     * the 100 ms delay holds each load briefly before it starts.
     */
    public static synchronized DisplayImageOptions getDefaultOptions() {
        if (defaultOptions == null) {
            defaultOptions = new DisplayImageOptions.Builder()
                    .delayBeforeLoading(100)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(false)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new SimpleBitmapDisplayer())
                    .build();
        }
        return defaultOptions;
    }


    /**
     * Any exception thrown by the loader is swallowed, so this call never fails.
     */
    public static void clearMemoryCache() {
        try {
            ImageLoader.getInstance().clearMemoryCache();
        }catch (Exception e) {

        }
    }

    public static void init(Application application) {
        // The instance is constructed before its static executor field is read by the builder
        // below.
        new BackgroundExecutor();
        DisplayImageOptions options = getDefaultOptions();

        int maxWidth = DisplayUtils.getScreenWidth(application);
        int maxHeight = DisplayUtils.getScreenHeight(application);
        // Cached bitmaps are bounded by the screen size but never exceed 720 by 1280. A 1080 by
        // 2340 screen gives 720 by 1280, while a 480 by 800 screen keeps its own size.
        int maxWidthTmp = Math.min(maxWidth, 720);
        int maxHeightTmp = Math.min(maxHeight, 1280);

        int maxMemoryCache = getMemoryCacheSize(application);
        Log.i(TAG, "init: maxWidth:" + maxWidthTmp + " maxHeight:" + maxHeightTmp + " maxMemoryCache:" + maxMemoryCache );
        // A single thread in FIFO order loads images one at a time in request order. The LRU cache
        // evicts bitmaps once the byte budget is exceeded, and disk cache file names are MD5
        // hashes of the image URIs.
        ImageLoaderConfiguration imageLoaderConfig = new ImageLoaderConfiguration.Builder(application)
                .threadPoolSize(1)
                .taskExecutor(BackgroundExecutor.executor)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .memoryCache(new LRULimitedMemoryCache(maxMemoryCache))
                .memoryCacheExtraOptions(maxWidthTmp, maxHeightTmp)
                .diskCacheExtraOptions(maxWidthTmp, maxHeightTmp, null)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(imageLoaderConfig);// 全局初始化此配置
    }

    private static DisplayImageOptions sampleOptions;
    /**
     * Unlike the default options, these have no load delay and no explicit displayer, and they
     * decode with a power-of-two subsample so large images shrink while decoding.
     */
    public static synchronized DisplayImageOptions getSampleOptions() {
        if (sampleOptions == null) {
            sampleOptions  = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return sampleOptions;
    }

    private static DisplayImageOptions thumbnailOptions;
    public static synchronized DisplayImageOptions getThumbnailOptions() {
        if (thumbnailOptions == null) {
            int thumbSize = DisplayUtils.dpToPx(40.0F);
            BitmapFactory.Options decodingOpts = new BitmapFactory.Options();
            decodingOpts.outHeight = decodingOpts.outWidth = thumbSize;
            thumbnailOptions  = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheOnDisk(true)
                    .build();
        }
        return thumbnailOptions;
    }
}
