package unnamed;

import android.graphics.Paint;

/** Text sizes that fit a width. */
public final class TextFitter {

    /**
     * The largest size from maxSize down to minSize (one px at a time) at which text is no wider
     * than width; minSize when even that is wider. The paint's text size is left as it was.
     */
    public static float fitTextSize(String text, int width, int maxSize, float minSize, Paint paint) {
        float old = paint.getTextSize();
        float size = maxSize;
        for (; size > minSize; size--) {
            paint.setTextSize(size);
            if (paint.measureText(text) <= width) {
                break;
            }
        }
        paint.setTextSize(old);
        return Math.max(size, minSize);
    }
}
