/*
 * Keeps single-line text within its width by re-sizing the font after every layout. Each pass
 * starts from the size the view was created with and steps down one pixel at a time, stopping at 8
 * px.
 */
package com.rendalia.ime.latin.view;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/** A single-line text cell (an emoticon in the palette) whose text shrinks until it fits its width. */
public class IMEAutoScaleTextView extends TextView {
    /**
     * Starting size in pixels. Because every pass begins here, a shorter text gets the larger size
     * back.
     */
    private float maxSize;

    public IMEAutoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxSize = getTextSize();
        setSingleLine(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int room = getWidth() - getPaddingLeft() - getPaddingRight();
        if (room <= 0) {
            return;
        }
        float size = maxSize;
        getPaint().setTextSize(size);
        // Measures with the paint directly. The 8 px floor means a very long text can still be
        // wider than the room.
        while (size > 8 && Layout.getDesiredWidth(getText(), getPaint()) > room) {
            getPaint().setTextSize(--size);
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
