/*
 * Wraps one child and lays it out at the top-left. When the reflection is on, the wrapper adds
 * room below the child and paints the mirror copy there. Each reflection setter requests a layout
 * because the values change the measured height. onMeasure adds the gap and the ratio share of the
 * child's height, and dispatchDraw fills that extra space after the child itself is drawn.
 */
package com.rendalia.ime.latin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one cover flow item, keeping the gallery's layout params the item came with. With the
 * reflection on, the lower part of the item (ratio of its height) is drawn again upside down and
 * faded, gap pixels below it.
 */
public class FancyCoverFlowItemWrapper extends ViewGroup {
    private boolean reflectionEnabled;
    private float reflectionRatio;
    private int reflectionGap;

    public FancyCoverFlowItemWrapper(Context context) {
        super(context);
    }

    public void setReflectionEnabled(boolean enabled) {
        reflectionEnabled = enabled;
        requestLayout();
    }

    public void setReflectionRatio(float ratio) {
        reflectionRatio = ratio;
        requestLayout();
    }

    public void setReflectionGap(int gap) {
        reflectionGap = gap;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View item = getChildAt(0);
        if (item == null) {
            setMeasuredDimension(0, 0);
            return;
        }
        LayoutParams lp = item.getLayoutParams();
        // The child is measured against the wrapper's own specs using the child's layout params,
        // with no padding subtracted.
        item.measure(getChildMeasureSpec(widthMeasureSpec, 0, lp.width), getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
        int height = item.getMeasuredHeight();
        if (reflectionEnabled) {
            // Example: a child 100 px high, a gap of 10 and a ratio of 0.3 give 100 + 10 + 30 =
            // 140 px.
            height += reflectionGap + (int) (height * reflectionRatio);
        }
        setMeasuredDimension(item.getMeasuredWidth(), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View item = getChildAt(0);
        if (item != null) {
            item.layout(0, 0, item.getMeasuredWidth(), item.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View item = getChildAt(0);
        if (!reflectionEnabled || item == null || reflectionRatio <= 0) {
            return;
        }
        int h = item.getHeight();
        // Limits the reflection to the strip from h + gap to h + gap + h * ratio, drawn at alpha
        // 0x60 so it comes out faded.
        int save = canvas.saveLayerAlpha(0, h + reflectionGap, getWidth(), h + reflectionGap + h * reflectionRatio, 0x60);
        // Together with the flip below, child row y lands at 2h + gap - y. With h 100 and gap 10,
        // rows 70 to 100 fill 140 down to 110, so the child's bottom row sits right under the gap.
        canvas.translate(0, 2 * h + reflectionGap);
        canvas.scale(1, -1);
        item.draw(canvas);
        canvas.restoreToCount(save);
    }
}
