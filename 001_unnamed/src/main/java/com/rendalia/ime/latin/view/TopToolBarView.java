/*
 * Wraps the top toolbar. While the linked keyboard view is in sliding key input or shows its
 * more-keys panel, it reports every hover and touch event as handled without passing it to the
 * toolbar's children; otherwise dispatch is unchanged.
 */
package com.rendalia.ime.latin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rendalia.ime.keyboard.MainKeyboardView;
import com.rendalia.ime.latin.R;

/**
 * 拦截{@link #keyboardView}的滑动事件
 */
public class TopToolBarView extends FrameLayout {
    private MainKeyboardView keyboardView;

    public TopToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called before the first hover or touch event, because both dispatch overrides call
     * keyboardView without a null check.
     */
    public void setKeyboardView(MainKeyboardView keyboardView) {
        this.keyboardView = keyboardView;
    }

    /** The self-made stickers button's icon: their panel open or closed. */
    public void setCustomExpImg(int resId) {
        ((ImageView) findViewById(R.id.ime_custom_exp_entry)).setImageResource(resId);
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        if (keyboardView.isInSlidingKeyInput()
                || keyboardView.isShowingMoreKeysPanel()) {
            return true;
        } else {
            return super.dispatchHoverEvent(event);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (keyboardView.isInSlidingKeyInput()
                || keyboardView.isShowingMoreKeysPanel()) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }
}
