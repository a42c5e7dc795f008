package com.rendalia.ime.latin.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.R;

import unnamed.DisplayUtils;

/**
 * A step indicator view for the user setup step navigation. This
 * indicator can set the position of itself according to the specified
 * parameters.
 * <p>
 * To use this view, call {@link #setIndicatorPosition(int)} or
 * {@link #setIndicatorPosition(int, int)} with different parameters to set
 * position.
 */
public final class SetupStepIndicatorView extends View {

    /**
     * Horizontal centre of the triangle, in pixels relative to this view.
     */
    private float indicatorX;
    private final Path path = new Path();
    private final Paint paint = new Paint();
    private int indicatorHalfWidth;

    public SetupStepIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.setup_step_background));
        paint.setStyle(Paint.Style.FILL);
        // Half of the triangle's base, so the base is 30dp wide.
        indicatorHalfWidth = DisplayUtils.dpToPx(MainApp.getInstance(), 15.0F);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Draws a triangle with its apex at (x, 0) and its base along the bottom edge, spanning x
        // ± indicatorHalfWidth.
        final int x = (int)indicatorX;
        final int height = getHeight();
        // rewind empties the path so the same Path object can be reused on each draw.
        path.rewind();
        path.moveTo(x, 0);
        path.lineTo(x + indicatorHalfWidth, height);
        path.lineTo(x - indicatorHalfWidth, height);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Sets the indicator position with the x offset of the indicator in this
     * view. This position will be the center of the indicator. The view's
     * height will be the indicator height.
     *
     * @param x offset in pixels
     */
    public void setIndicatorPosition(int x) {
        indicatorX = x;
        invalidate();
    }

    /**
     * Sets the indicator position with the index of the indicator and the
     * number of steps.
     *
     * @param index the index of the indicator
     * @param size the number of steps
     */
    public void setIndicatorPosition(int index, int size) {
        // The 15dp edge offset equals the half width, so the base touches the view's edge. Before
        // layout, getWidth() is 0. Index 0 wins even when size is 1. Every middle index is placed
        // at the centre.
        if (index == 0) {
            // Left most
            indicatorX = DisplayUtils.dpToPx(MainApp.getInstance(), 15.0F);
        } else if (index == size - 1) {
            // Right most
            indicatorX = getWidth() - DisplayUtils.dpToPx(MainApp.getInstance(), 15.0F);
        } else {
            // In between
            indicatorX = getWidth() / 2;
        }
        invalidate();
    }
}
