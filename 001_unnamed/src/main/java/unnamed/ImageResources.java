/*
 * A shared component, fetched through getInstance and given its Context in init. It decodes
 * drawable resources as mutable bitmaps and recolors them pixel by pixel, resolves string and logo
 * resources by name, and lazily loads one cached typeface. The bitmap methods decode or copy while
 * holding the lock object, then tint or swap colors in place with the static helpers. The Drawable
 * wrappers return null if anything is thrown. Every method that touches resources needs init to
 * have run first, because context starts out null.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.R;

public class ImageResources implements InputExtension {
    /**
     * Serves only as the monitor for the three bitmap methods; no entries are put in it.
     */
    final SparseArray<Object> lock = new SparseArray<Object>();

    Context context;

    Typeface typeface;

    public static int stripAlpha(int color) {
        // Keeps the low 24 RGB bits, e.g. 0x80FF8000 becomes 0x00FF8000.
        return color & 0x00ffffff;
    }

    public static ImageResources getInstance() {
        return MainApp.getInstance().getComponent(ImageResources.class);
    }

    public int getStringId(String name) {
        int id = 0;
        try {
            // getIdentifier returns 0 when no string resource has this name; an exception also
            // leaves 0.
            id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        } catch (Exception e) {
        }
        return id;
    }

    /**
     * Gives every pixel whose RGB is not zero the RGB of the tint color, keeping its alpha.
     */
    public static void tintOpaque(Bitmap bitmap, int tintColor) {
        // Immutable or recycled bitmaps are left untouched, since setPixels cannot write to them.
        if (!bitmap.isMutable() || bitmap.isRecycled()) return;
        int tense = stripAlpha(tintColor);

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int len = w * h;
        int[] map = new int[len];

        // The stride equals the width, so the pixels are packed row after row into map.
        bitmap.getPixels(map, 0, w, 0, 0, w, h);
        for (int i = 0; i < len; i++) {
            int color = map[i];
            int rgb = stripAlpha(color);
            int alpha = alphaPart(color);
            // A pixel whose RGB is 0 is kept as it is, including fully transparent 0x00000000. Any
            // other pixel takes the tint's RGB under its own alpha, e.g. 0x80FF0000 with tint
            // 0xFF00FF00 becomes 0x8000FF00.
            map[i] = rgb == 0 ? color : alpha | tense;
        }
        bitmap.setPixels(map, 0, w, 0, 0, w, h);
    }

    /**
     * Pixels whose RGB exactly equals oriRgb's RGB get desRgb's RGB and keep their own alpha; the
     * alpha bytes of both arguments are ignored.
     */
    public static void replaceColor(Bitmap bitmap, int oriRgb, int desRgb) {
        if (!bitmap.isMutable() || bitmap.isRecycled()) return;
        int oldRgb = stripAlpha(oriRgb);
        int newRgb = stripAlpha(desRgb);

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int len = w * h;
        int[] map = new int[len];

        bitmap.getPixels(map, 0, w, 0, 0, w, h);
        for (int i = 0; i < len; i++) {
            int color = map[i];
            int rgb = stripAlpha(color);
            int alpha = alphaPart(color);
            // Exact match only: a pixel that differs by one unit in any channel is not changed.
            if (rgb == oldRgb) {
                map[i] = alpha | newRgb;
            }
        }
        bitmap.setPixels(map, 0, w, 0, 0, w, h);
    }

    public static int alphaPart(int rgb) {
        // Keeps only the top 8 alpha bits, e.g. 0x80FF8000 gives 0x80000000.
        return rgb & 0xff000000;
    }

    public Bitmap loadBitmap(int imgId, int tintColor) {
        Bitmap bitmap = null;
        synchronized (lock) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inMutable makes the decoded bitmap writable, so tintOpaque can put the pixels back.
            options.inMutable = true;
            bitmap = BitmapFactory.decodeResource(context.getResources(),
                    imgId, options);
            if (bitmap == null) {
                bitmap = null;
            } else {
                // A tint of 0 means no tint, so fully transparent black can't be requested as a
                // tint.
                if (tintColor != 0) {
                    tintOpaque(bitmap, tintColor);
                }
            }
        }
        return bitmap;
    }

    public Bitmap loadBitmapRecolored(int imgId, int colorSrc, int colorDes) {
        Bitmap bitmap = null;
        synchronized (lock) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            bitmap = BitmapFactory.decodeResource(context.getResources(),
                    imgId, options);
            if (bitmap == null) {
                bitmap = null;
            } else {
                // Skipped only when both colors are 0. If just one is nonzero, a source of 0
                // recolors the black pixels.
                if (colorSrc != 0 || colorDes != 0) {
                    replaceColor(bitmap, colorSrc, colorDes);
                }
            }
        }
        return bitmap;
    }

    public Bitmap copyRecolored(Bitmap bitmap, int colorSrc, int colorDes) {
        Bitmap result = null;
        synchronized (lock) {
            if (bitmap == null) return null;
            // A mutable copy is recolored so the caller's bitmap stays unchanged; copy returns
            // null when it fails.
            Bitmap temp = bitmap.copy(bitmap.getConfig(), true);
            if (temp == null) return null;
            if (colorSrc != 0 || colorDes != 0) {
                replaceColor(temp, colorSrc, colorDes);
            }
            result = temp;
        }
        return result;
    }

    /**
     * Synchronized so that concurrent first calls create the typeface only once; later calls
     * return the cached field.
     */
    public synchronized Typeface getTypeface() {
        if (typeface != null)
            return typeface;

        try {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        } catch (Exception e) {
            e.printStackTrace();
            // If the asset can't be loaded, the default typeface is used, so this method never
            // returns null.
            typeface = Typeface.DEFAULT;
        }
        return typeface;
    }

    public BitmapDrawable getBitmapDrawable(int imgId, int tintColor) {
        BitmapDrawable result = null;
        try {
            // Any throwable from decoding or wrapping yields null instead of propagating.
            result = new BitmapDrawable(context.getResources(), loadBitmap(imgId, tintColor));
        } catch (Throwable t) {
        }
        return result;
    }

    public BitmapDrawable getRecoloredDrawable(int imgId, int colorSrc, int colorDes) {
        BitmapDrawable result = null;
        try {
            result = new BitmapDrawable(context.getResources(), loadBitmapRecolored(imgId, colorSrc, colorDes));
        } catch (Throwable t) {
        }
        return result;
    }

    public BitmapDrawable getRecoloredBitmapDrawable(Bitmap bitmap, int colorSrc, int colorDes) {
        BitmapDrawable result = null;
        try {
            result = new BitmapDrawable(context.getResources(), copyRecolored(bitmap, colorSrc, colorDes));
        } catch (Throwable t) {
        }
        return result;
    }

    public Drawable getDrawable(String name) {
        int id = getLogoResId(name);
        // getLogoResId always yields an id, falling back to the default logo for unknown names.
        return this.context.getResources().getDrawable(id);
    }

    public String getStringByName(String name) {
        String result = "";

        try {
            int id = getStringId(name);
            // An id of 0 or below means not found and gives an empty string.
            if (id <= 0) return "";
            result = context.getString(id);
        } catch (Exception e) {
        }

        return result;
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }


    public int getLogoResId(String logoTest) {
        // Accepts both underscore and hyphen spellings, e.g. "logo-3" and "logo_3" both give
        // R.drawable.logo_3. Any other value, including null, gives R.drawable.logo.
        return "logo_1".equals(logoTest) || "logo-1".equals(logoTest) ? R.drawable.logo_1
                : "logo_2".equals(logoTest) || "logo-2".equals(logoTest) ? R.drawable.logo_2
                : "logo_3".equals(logoTest) || "logo-3".equals(logoTest) ? R.drawable.logo_3
                : "logo_4".equals(logoTest) || "logo-4".equals(logoTest) ? R.drawable.logo_4
                : "logo_5".equals(logoTest) || "logo-5".equals(logoTest) ? R.drawable.logo_5
                : "logo_6".equals(logoTest) || "logo-6".equals(logoTest) ? R.drawable.logo_6
                : "logo_7".equals(logoTest) || "logo-7".equals(logoTest) ? R.drawable.logo_7
                : "logo_8".equals(logoTest) || "logo-8".equals(logoTest) ? R.drawable.logo_8
                : "logo_9".equals(logoTest) || "logo-9".equals(logoTest) ? R.drawable.logo_9
                : R.drawable.logo;
    }


}
