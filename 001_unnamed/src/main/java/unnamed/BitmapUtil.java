/*
 * Decodes a drawable resource and returns a copy turned by 180 degrees, then frees the decoded
 * original. A zero or negative id, null resources, an IllegalArgumentException or running out of
 * memory all yield null.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapUtil {
    public static final Bitmap loadRotatedBitmap(Resources resources, int id) {
        Bitmap destBitmap = null;
        if ((id > 0) && (resources != null)) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            try {
                Bitmap bitmap = BitmapFactory.decodeResource(resources, id);
                Matrix matrix = new Matrix();
                matrix.reset();
                matrix.setRotate(180);
                // The copy is built before the source is recycled on the next line, because
                // creating it reads the source pixels.
                destBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap.recycle();
            } catch (IllegalArgumentException e) {
                destBitmap = null;
            } catch (OutOfMemoryError e) {
                destBitmap = null;
            }
        }
        return destBitmap;
    }
}
