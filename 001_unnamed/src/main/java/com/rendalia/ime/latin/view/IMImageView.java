package com.rendalia.ime.latin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An icon inside a button: with setSwallowTouchEnvent(true) it takes no touch itself, even when
 * made clickable, so the button around it gets the press.
 */
public class IMImageView extends ImageView {
    private boolean swallowTouchEvent;

    public IMImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwallowTouchEnvent(boolean swallow) {
        swallowTouchEvent = swallow;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !swallowTouchEvent && super.onTouchEvent(event);
    }
}
