package unnamed;

import android.graphics.Bitmap;

import java.util.concurrent.ConcurrentHashMap;

/** Bitmaps by key (a resource id or a source bitmap's hash), kept until removed or cleared. */
public class BitmapCache {
    private final ConcurrentHashMap<String, Bitmap> bitmaps = new ConcurrentHashMap<String, Bitmap>();

    public Bitmap get(String key) {
        return bitmaps.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        bitmaps.put(key, bitmap);
    }

    public void remove(String key) {
        bitmaps.remove(key);
    }

    public void clear() {
        bitmaps.clear();
    }
}
