/*
 * Reports nested flings and nested pre-scrolls from scrolling children to
 * ColorPickerTracker.onUserScroll, while keeping CoordinatorLayout's normal handling and return
 * values.
 */
package com.rendalia.ime.latin.view;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ColorPickerTracker;

public class TouchCoordinatorLayout extends CoordinatorLayout {
    public TouchCoordinatorLayout(Context context) {
        super(context);
    }

    public TouchCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // The tracker is notified before the fling is dispatched; the pre-scroll notice below
        // comes after super has filled consumed.
        ColorPickerTracker.onUserScroll();
        return super.onNestedFling(target, velocityX, velocityY, consumed);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(target, dx, dy, consumed);
        ColorPickerTracker.onUserScroll();
    }
}
