/*
 * Bitmap helpers for sampling and masking. calculateSampleSize turns image bounds and limits into
 * a decode subsample via computeRawSampleSize. loadLatestGalleryImage uses it to decode the newest
 * camera photo at a small size. maskBitmap clears an image wherever a same-sized mask is non-zero,
 * then blurs the result so the cleared areas get soft edges.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.rendalia.ime.MainApp;

public class ImageUtils {

    /**
     * Rounds the raw factor up to a power of two while it is at most 8, and up to a multiple of 8
     * above that. So 3 gives 4, 5 gives 8 and 21 gives 24, while a raw value of 1 or less gives 1.
     */
    public static int calculateSampleSize(BitmapFactory.Options options,int reqWidth,int reqHeight) {

        int initialSize = computeRawSampleSize(options, reqWidth, reqHeight);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * The weight tables are laid out row by row. blurPixel indexes them as 7 by 7 with 49 entries,
     * so only the seven-wide tables match it.
     */
    static final int kernel5[] = {
            1, 4, 7, 4, 1,
            4, 16, 26, 16, 4,
            7, 26, 41, 26, 7,
            4, 16, 26, 16, 4,
            1, 4, 7, 4, 1
    };
    static final int[] flatKernel5 = {
            1, 1, 1, 1, 1,
            1, 1, 1, 1, 1,
            1, 1, 1, 1, 1,
            1, 1, 1, 1, 1,
            1, 1, 1, 1, 1
    };
    static final int kernel7[] = {
            1, 4, 7, 10, 7, 4, 1,
            4, 12, 26, 33, 26, 12, 4,
            7, 26, 55, 71, 55, 26, 7,
            10, 33, 71, 91, 71, 33, 10,
            7, 26, 55, 71, 55, 26, 7,
            4, 12, 26, 33, 26, 12, 4,
            1, 4, 7, 10, 7, 4, 1
    };
    static final int[] flatKernel7 = {
            1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1
    };
    // Weighted average over a 7x7 neighbourhood; pixels with no transparent neighbour stay unchanged.
    static int blurPixel(int[] kernel, int[] srcPixels, int w, int h, int index) {
        final int kernelRowSize = 7;
        final int radius = 3;
        int ax = index % w;
        int ay = index / w;
        // The window is clipped at the image edges, and kValue sums only the weights that land
        // inside, so edge pixels are still normalised. For index 0 the window covers image rows
        // and columns 0 to 3 and uses kernel rows and columns 3 to 6.
        int sx = Math.max(ax - radius, 0);
        int endsX = Math.min(ax + radius + 1, w);
        int sy = Math.max(ay - radius, 0);
        int endsY = Math.min(ay + radius + 1, h);
        int pixValue = srcPixels[index];
        int v_r = 0, v_g = 0, v_b = 0, v_a = 0, kValue = 0, ki;
        boolean isChanged = false;
        for (int y = sy; y < endsY; y++) {
            // Shifts the image row into kernel coordinates, so the row three above the centre maps
            // to kernel row 0.
            ki = (y - ay + radius) * kernelRowSize;
            int di = y * w;
            for (int x = sx; x < endsX; x++) {
                int color = srcPixels[di + x];
                int kernelValue = kernel[ki + (x - ax + radius)];
                v_r += Color.red(color) * kernelValue;
                v_g += Color.green(color) * kernelValue;
                v_b += Color.blue(color) * kernelValue;
                v_a += Color.alpha(color) * kernelValue;
                kValue += kernelValue;
                // Only a pixel exactly equal to 0, meaning transparent with zero colour channels,
                // sets the flag, and once set it stays set.
                if (isChanged || color == 0) {
                    isChanged = true;
                } else {
                    isChanged = false;
                }
            }
        }
        if (!isChanged) return pixValue;
        return Color.argb(v_a / kValue, v_r / kValue, v_g / kValue, v_b / kValue);
    }

    /**
     * Walks JPEG and PNG entries from the highest id down and decodes only the first whose path
     * lies under one of the three DCIM folders. Returns null if none matches or if decoding runs
     * out of memory.
     */
    public static Bitmap loadLatestGalleryImage() {
        Bitmap bitmap = null;
        String basePath = Environment.getExternalStorageDirectory().getAbsolutePath().toString();
        ContentResolver contentResolver = MainApp.getInstance().getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.MIME_TYPE + "=? OR "
                        + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media._ID + " DESC");
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));//获取图片的id
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

            if (path.startsWith(basePath + "/DCIM/100MEDIA") || path.startsWith(basePath + "/DCIM/Camera/") || path.startsWith(basePath + "/DCIM/100Andro")) {
                Log.i("image path=", path);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This first pass only fills in outWidth and outHeight, so the subsample can be
                // chosen before any pixels are allocated.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                // Caps the result at about a 56 dp square. If dpToPx(56) is 168, the limit is
                // 28224 pixels, and a 4000 by 3000 photo gets a raw factor of ceil(sqrt(12000000 /
                // 28224)) = 21, which rounds to 24.
                options.inSampleSize = calculateSampleSize(options, -1, DisplayUtils.dpToPx(56.0F) * DisplayUtils.dpToPx(56.0F));
                options.inJustDecodeBounds = false;
                try {
                    bitmap = BitmapFactory.decodeFile(path, options);
                } catch (OutOfMemoryError e) {
                    if (e != null) e.printStackTrace();
                    bitmap = null;
                }
                break;
            }
        }
        cursor.close();
        return bitmap;
    }




    public static Bitmap maskBitmap(Bitmap image, Bitmap mask) {
        Bitmap destBitmap = null;
        if (image == null || mask == null) {
            return image;
        }
        if ((image.getWidth() != mask.getWidth()) ||
                (image.getHeight() != mask.getHeight())) {
            return image;
        }
        int width = image.getWidth(), height = image.getHeight();
        int pixLen = width * height;
        int[] transparentImgRgb = new int[pixLen];
        image.getPixels(transparentImgRgb, 0, width, 0, 0, width, height);
        int[] mImgRgb = new int[pixLen];
        mask.getPixels(mImgRgb, 0, width, 0, 0, width, height);
        for (int i = 0; i < transparentImgRgb.length; ++i) {
            if (mImgRgb[i] != 0) { //transparent
                transparentImgRgb[i] = 0;
            }
        }
        // The mask buffer is reused for the output. The blur reads only the cleared copy, so
        // earlier results never feed into later pixels.
        for (int i = 0; i < transparentImgRgb.length; ++i) {
            mImgRgb[i] = blurPixel( kernel7, transparentImgRgb, width, height, i);
        }
        destBitmap = Bitmap.createBitmap(mImgRgb, width, height, Bitmap.Config.ARGB_8888);
        return destBitmap;
    }

    /**
     * The lower bound keeps the pixel count within maxPixels, and the upper bound keeps both sides
     * at least requestedSize; -1 disables either limit. If the bounds conflict, the lower bound
     * wins, and with both limits disabled the factor is 1.
     */
    private static int computeRawSampleSize(BitmapFactory.Options options, int requestedSize, int maxPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxPixels == -1) ?
                1 : (int) Math.ceil(Math.sqrt(w * h / maxPixels));
        int upperBound = (requestedSize == -1) ? 128 :
                (int) Math.min(Math.floor(w / requestedSize), Math.floor(h / requestedSize));

        if (upperBound < lowerBound) {
            return lowerBound;
        }
        if ((maxPixels == -1) && (requestedSize == -1)) {
            return 1;
        } else if (requestedSize == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }
}
