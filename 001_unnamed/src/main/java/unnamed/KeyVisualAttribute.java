package unnamed;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.TypedValue;

/**
 * A key's looks from the Keyboard_Key attributes (a style, a keyboard or a key). What is left out
 * stays as inherited: sizes and offsets NaN, colours and typeface null.
 */
public final class KeyVisualAttribute {
    public Typeface typeface;
    // px, or a fraction of the row height stored negated (-0.45f for 45%)
    public float letterSize, labelSize, hintLabelSize;
    public Integer textColor, hintLetterColor, hintLabelColor, shadowColor;
    public float labelOffset, hintLabelOffset, hintVerticalAdjustment;

    public static KeyVisualAttribute fromTypedArray(TypedArray a) {
        KeyVisualAttribute v = new KeyVisualAttribute();
        v.typeface = a.hasValue(0) ? Typeface.defaultFromStyle(a.getInt(0, Typeface.NORMAL)) : null;
        v.letterSize = size(a, 1);
        v.labelSize = size(a, 2);
        v.hintLabelSize = size(a, 3);
        v.textColor = color(a, 4);
        v.hintLetterColor = color(a, 5);
        v.hintLabelColor = color(a, 6);
        v.shadowColor = color(a, 7);
        v.labelOffset = a.getFloat(8, Float.NaN);
        v.hintLabelOffset = a.getFloat(9, Float.NaN);
        v.hintVerticalAdjustment = a.getFloat(10, Float.NaN);
        return v;
    }

    private static float size(TypedArray a, int index) {
        TypedValue value = a.peekValue(index);
        if (value == null) {
            return Float.NaN;
        }
        return value.type == TypedValue.TYPE_FRACTION ? -a.getFraction(index, 1, 1, 0) : a.getDimensionPixelSize(index, 0);
    }

    private static Integer color(TypedArray a, int index) {
        return a.hasValue(index) ? a.getColor(index, 0) : null;
    }

    /** The size in px for this row height, or fallback when the size is not set. */
    static int resolve(float size, int rowHeight, int fallback) {
        return Float.isNaN(size) ? fallback : size < 0 ? (int) (-size * rowHeight) : (int) size;
    }
}
