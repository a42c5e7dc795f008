/*
 * Hosts the keyboard view and the suggestion strip found at inflation, and decides for each
 * gesture whether a touch goes to its children or is redirected. On a down event it turns the
 * pointer position into global coordinates and asks KeyboardTouchDelegate whether the point lies
 * in a band of topPadding pixels starting at the keyboard view's top edge. If it does, the view
 * intercepts, and onTouchEvent forwards each later event of that gesture to the strip, shifted
 * into the strip's own coordinates. The chosen delegate is kept in activeTouchDelegate between
 * onInterceptTouchEvent and onTouchEvent. touchEnabled, set through setClickable, stops both touch
 * and hover from reaching the children.
 */
package com.rendalia.ime.latin;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.rendalia.ime.keyboard.MainKeyboardView;
import com.rendalia.ime.latin.suggestions.SuggestionStripView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.AccessibilityHelper;

public final class InputView extends FrameLayout {

    static final Logger log = LoggerFactory.getLogger("InputView");
    private MainKeyboardView keyboardView;
    /**
     * Reused by both touch handlers to hold this view's global visible rectangle, which turns
     * coordinates local to this view into the global ones the delegates compare against.
     */
    private final Rect visibleRect = new Rect();

    private KeyboardTouchDelegate keyboardTouchDelegate;
    /**
     * Reset on every interception; it is non-null only when the keyboard delegate claimed the
     * gesture, and onTouchEvent then forwards each later event of that gesture to it.
     */
    private ViewTouchDelegate<?, ?> activeTouchDelegate;

    // send touch event to keyboard view or not
    public boolean touchEnabled = true;

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        // With touch disabled the hover event is reported as consumed and never reaches the
        // children.
        if (!touchEnabled) {
            return true;
        }
        // While accessibility is on and the more-keys panel is open, hover is swallowed too, so
        // the children get none.
        if (AccessibilityHelper.getInstance().isAccessibilityEnabled() &&
                keyboardView.isShowingMoreKeysPanel()) {
            return true;
        }
        return super.dispatchHoverEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        log.info("onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        log.info("onDetachedFromWindow");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        SuggestionStripView suggestionStripView = (SuggestionStripView) findViewById(R.id.suggestion_strip_view);
        keyboardView = (MainKeyboardView) findViewById(R.id.keyboard_view);

        // Must run before any touch event or setKeyboardTopPadding call, since both use this
        // delegate.
        keyboardTouchDelegate = new KeyboardTouchDelegate(keyboardView, suggestionStripView);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // when touch is disabled every event is intercepted
        boolean isTouchHandled = true;
        // Cleared first so a gesture that is not claimed leaves no stale delegate behind for
        // onTouchEvent.
        activeTouchDelegate = null;

        if (touchEnabled) {
            final Rect visibleRect = this.visibleRect;
            getGlobalVisibleRect(visibleRect);
            final int index = ev.getActionIndex();
            // Local position plus the visible rect's corner gives the global position; e.g. local
            // 30,20 in a view whose visible rect starts at 0,700 becomes 30,720.
            final int x = (int) ev.getX(index) + visibleRect.left;
            final int y = (int) ev.getY(index) + visibleRect.top;
            // Only a down event can be claimed; returning true then sends the rest of the gesture
            // to onTouchEvent instead of the children, as ViewGroup interception works.
            if (keyboardTouchDelegate.handlesTouch(x, y, ev)) {
                activeTouchDelegate = keyboardTouchDelegate;
            } else {
                activeTouchDelegate = null;
                // Returning false lets the children, such as the keyboard view, receive the event.
                isTouchHandled = false;
            }
        }
        return isTouchHandled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (activeTouchDelegate == null) {
            // No gesture was claimed, so the plain view handling applies.
            return super.onTouchEvent(ev);
        }
        final Rect visibleRect = this.visibleRect;
        getGlobalVisibleRect(visibleRect);
        final int index = ev.getActionIndex();
        final int x = (int) ev.getX(index) + visibleRect.left;
        final int y = (int) ev.getY(index) + visibleRect.top;
        // Coordinates are recomputed for each event because the pointer moves; the delegate then
        // rewrites them into the strip's space.
        return activeTouchDelegate.forwardTouch(x, y, ev);
    }

    @Override
    public void setClickable(boolean clickable) {
        // Does not call super, so the view's own clickable flag stays as it is; the value only
        // gates touch and hover.
        touchEnabled = clickable;
    }

    public void setKeyboardTopPadding(int padding) {
        keyboardTouchDelegate.setTopPadding(padding);
    }

    // 打字键盘手势控制
    static class KeyboardTouchDelegate extends ViewTouchDelegate<MainKeyboardView, SuggestionStripView> {
        /**
         * Height in pixels of the band at the top of the keyboard view whose touches go to the
         * suggestion strip; zero means there is no band.
         */
        private int topPadding;

        public KeyboardTouchDelegate(MainKeyboardView sender, SuggestionStripView receiver) {
            super(sender, receiver);
        }

        @Override
        protected boolean acceptsTouchAt(int x, int y) {
            // The keyboard view's parent panel must also be visible; the cast assumes that parent
            // is a View.
            View panelView = (View) sender.getParent();
            if (panelView.getVisibility() == View.VISIBLE && isInSuggestionStrip(y)) {
                return true;
            }
            return false;
        }

        private boolean isInSuggestionStrip(int y) {
            // Uses senderBounds from the last handlesTouch call; e.g. with top 800 and padding 40,
            // y 820 is in the band and y 850 is not.
            return y < senderBounds.top + topPadding;
        }

        @Override
        protected int toLocalY(int y) {
            int localY = super.toLocalY(y);
            if (isInSuggestionStrip(y)) {
                // Clamps into the strip so a touch in the band below it lands on its last row;
                // e.g. receiver top 700, height 100, y 820 gives 120, clamped to 99.
                localY = Math.min(localY, receiverBounds.height() - 1);
            }
            return localY;
        }

        /**
         * 键盘View 顶部以下该高度内的touch事件发送给建议栏
         */
        public void setTopPadding(int padding) {
            topPadding = padding;
        }
    }

    /**
     * 直接将外部（InputView）的touch事件发送给内部view
     *
     * @param <SenderView>   外部（InputView）的一个view，那个view发送的touch事件
     * @param <ReceiverView> 被touch的内部view，那个view接受touch事件
     */
    static abstract class ViewTouchDelegate<SenderView extends View,
            ReceiverView extends View> {

        protected final SenderView sender;
        protected final ReceiverView receiver;
        // 发送方(InputView)范围内的可视rectangle and position.
        protected final Rect senderBounds = new Rect();
        // 接受方(外部view)范围内的可视rectangle and position.
        protected final Rect receiverBounds = new Rect();

        public ViewTouchDelegate(SenderView sender,
                                 ReceiverView receiver) {
            this.sender = sender;
            this.receiver = receiver;
        }

        public boolean handlesTouch(int x, int y, MotionEvent event) {
            boolean handles = false;
            // 键盘和建议栏view必须可见
            if (sender.getVisibility() != View.VISIBLE
                    || receiver.getVisibility() != View.VISIBLE) {
                // An invisible keyboard or strip never claims a touch.
                return false;
            }
            // 最外层的View范围内touch事件
            sender.getGlobalVisibleRect(senderBounds);
            // senderBounds was refreshed just above, so it is current for this check and for later
            // toLocalY calls in the same gesture.
            if (senderBounds.contains(x, y)
                    && event.getActionMasked() == MotionEvent.ACTION_DOWN
                    && acceptsTouchAt(x, y)) {
                handles = true;
            }
            return handles;
        }

        protected abstract boolean acceptsTouchAt(int x, int y);

        protected int toLocalX(int x) {
            return x - receiverBounds.left;
        }

        protected int toLocalY(int y) {
            return y - receiverBounds.top;
        }

        public boolean forwardTouch(int x, int y, MotionEvent event) {
            // receiverBounds is refreshed for every forwarded event before toLocalX and toLocalY
            // subtract its corner.
            receiver.getGlobalVisibleRect(receiverBounds);
            // The event is changed in place: its location becomes the receiver's local coordinates
            // before dispatch.
            event.setLocation(toLocalX(x), toLocalY(y));
            receiver.dispatchTouchEvent(event);
            onTouchDispatched(event);
            // Always reports the event as consumed, whatever the receiver returned.
            return true;
        }

        /**
         * Hook run after each forwarded event; empty here and not overridden by
         * KeyboardTouchDelegate.
         */
        protected void onTouchDispatched(MotionEvent event) {
        }
    }
}
