/*
 * Mutable set of text drawing values for keys: alpha, typeface, three text sizes, five colors and
 * three offsets. update lays one KeyVisualAttribute over this object in place. derive copies every
 * field into a new object and applies update to the copy. This lets several layers of attributes
 * stack without changing the base parameters.
 */
package unnamed;

import android.graphics.Typeface;

/**
 * What a key is drawn with: the view's key attributes, then the keyboard's, then the key's own.
 */
public class DrawParams {
    public int alpha = 255;
    public Typeface typeface = Typeface.DEFAULT;
    // letters (one character), longer labels, hints
    public int textSize, labelSize, hintLabelSize;
    public int textColor, hintLetterColor, hintLabelColor, activatedTextColor, shadowColor;
    public float labelOffset, hintLabelOffset, hintVerticalAdjustment;

    /** These parameters with a key's attributes on top: a copy, or this one when the key has none. */
    public DrawParams derive(int rowHeight, KeyVisualAttribute attr) {
        // With no attribute, the same instance comes back, so any change to the result also
        // changes this one.
        if (attr == null) {
            return this;
        }
        DrawParams p = new DrawParams();
        p.alpha = alpha;
        p.typeface = typeface;
        p.textSize = textSize;
        p.labelSize = labelSize;
        p.hintLabelSize = hintLabelSize;
        p.textColor = textColor;
        p.hintLetterColor = hintLetterColor;
        p.hintLabelColor = hintLabelColor;
        p.activatedTextColor = activatedTextColor;
        p.shadowColor = shadowColor;
        p.labelOffset = labelOffset;
        p.hintLabelOffset = hintLabelOffset;
        p.hintVerticalAdjustment = hintVerticalAdjustment;
        // The overlay comes last, so the copy starts equal to this object.
        p.update(rowHeight, attr);
        return p;
    }

    public void update(int rowHeight, KeyVisualAttribute attr) {
        if (attr == null) {
            return;
        }
        if (attr.typeface != null) {
            typeface = attr.typeface;
        }
        // resolve gets the attribute's size, the row height and the current size, which it
        // receives as the fallback value.
        textSize = KeyVisualAttribute.resolve(attr.letterSize, rowHeight, textSize);
        labelSize = KeyVisualAttribute.resolve(attr.labelSize, rowHeight, labelSize);
        hintLabelSize = KeyVisualAttribute.resolve(attr.hintLabelSize, rowHeight, hintLabelSize);
        if (attr.textColor != null) {
            // A text color also sets the activated color, so one attribute cannot set the two
            // apart.
            textColor = activatedTextColor = attr.textColor;
        }
        if (attr.hintLetterColor != null) {
            hintLetterColor = attr.hintLetterColor;
        }
        if (attr.hintLabelColor != null) {
            hintLabelColor = attr.hintLabelColor;
        }
        if (attr.shadowColor != null) {
            shadowColor = attr.shadowColor;
        }
        // NaN marks an unset offset, so only a real number replaces the current value.
        if (!Float.isNaN(attr.labelOffset)) {
            labelOffset = attr.labelOffset;
        }
        if (!Float.isNaN(attr.hintLabelOffset)) {
            hintLabelOffset = attr.hintLabelOffset;
        }
        if (!Float.isNaN(attr.hintVerticalAdjustment)) {
            hintVerticalAdjustment = attr.hintVerticalAdjustment;
        }
    }
}
