/*
 * Touch handling for the main keyboard: each MotionEvent is turned into keyboard coordinates,
 * press() marks the key under the finger, shows its preview popup and starts the delete-repeat or
 * long-press timer, and ACTION_UP sends one code to the listener. All timers are Runnables on a
 * main-looper Handler, and releaseKey and cancelTouchTracking remove them, so a pressed key, its
 * timers and the open popups always change together. A long press either opens the more-keys
 * panel, after which finger moves select inside that panel, or, for the language key, hands over
 * to the view's long click. The preview and panel popups are created lazily and reused.
 */
package com.rendalia.ime.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rendalia.ime.latin.R;

import unnamed.DrawParams;
import unnamed.ImeState;
import unnamed.Keyboard;
import unnamed.KeyboardKey;
import unnamed.KeyboardSet;
import unnamed.ShareCallback;
import unnamed.SkinManager;
import unnamed.SkinPackage;

/**
 * The keyboard the user types on: follows the finger to the key under it, shows that key's preview
 * above it and sends its code to the listener when the finger lifts. Holding a key with more keys
 * opens them in a panel where the finger picks one; holding delete repeats it.
 */
public class MainKeyboardView extends KeyboardView {
    /**
     * Once longPressTimeout has passed, delete fires every 50 ms, about 20 deletions a second.
     */
    private static final int KEY_REPEAT_INTERVAL = 50;
    private static final int KEY_VIBRATION_MILLIS = 20;

    /**
     * Read from the styled attributes in the constructor; longPressTimeout also delays the first
     * delete repeat.
     */
    private final int keyPreviewHeight, keyPreviewOffset, longPressTimeout;
    /**
     * Every Runnable below is posted here and removed through releaseKey or dismissKeyPreview, so
     * callbacks always run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reused buffer for getLocationInWindow, so no array is allocated on each preview or panel
     * show.
     */
    private final int[] location = new int[2];
    /**
     * NONE stands in for null, so onCodeInput can be called without null checks.
     */
    private ShareCallback listener = ShareCallback.NONE;

    /**
     * The key under the finger, or null when the finger is over no key or the key was released,
     * for example after the panel opened.
     */
    private KeyboardKey currentKey;
    /**
     * Finger position in keyboard coordinates, with padding removed, updated on every event and
     * read by the repeat Runnable and the panel selection.
     */
    private int lastX, lastY;
    /**
     * sliding: the finger has moved to a different key. repeated: delete has already fired from
     * the repeat timer, so the lift must not type it again.
     */
    private boolean sliding, repeated;

    private boolean keyPreviewEnabled = true;
    private int keyPreviewDismissDelay = 70;
    private PopupWindow keyPreview;
    private TextView keyPreviewText;

    private PopupWindow moreKeysPanel;
    private MoreKeysKeyboardView moreKeysView;
    /**
     * Left edge of the panel within the keyboard, used to turn the finger's x into panel
     * coordinates.
     */
    private int moreKeysX;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            if (currentKey == null) {
                return;
            }
            if (currentKey.getCode() == -10) {
                // the language key's long press is the view's (the language popup); the lift types nothing
                releaseKey();
                performLongClick();
            } else {
                // showMoreKeys releases currentKey, so from now on moves and the lift go to the
                // panel.
                showMoreKeys(currentKey);
            }
        }
    };
    private final Runnable keyRepeat = new Runnable() {
        @Override
        public void run() {
            if (currentKey == null) {
                return;
            }
            // Set before the first repeated delete, so ACTION_UP types nothing extra for this
            // touch.
            repeated = true;
            listener.onCodeInput(currentKey.getCode(), lastX, lastY, true);
            // Reposts itself until releaseKey removes it or the key is released.
            handler.postDelayed(this, KEY_REPEAT_INTERVAL);
        }
    };
    private final Runnable dismissPreview = new Runnable() {
        @Override
        public void run() {
            dismissKeyPreview();
        }
    };

    public MainKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.keyboardViewStyle);
    }

    public MainKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KeyboardView, defStyle, R.style.KeyboardView);
        keyPreviewHeight = a.getDimensionPixelSize(11, 0);
        keyPreviewOffset = a.getDimensionPixelSize(12, 0);
        longPressTimeout = a.getInt(13, 400);
        a.recycle();
    }

    /** Where the typed keys go. */
    public void setKeyboardActionListener(ShareCallback listener) {
        // A null listener becomes NONE, so typed keys are dropped silently.
        this.listener = listener == null ? ShareCallback.NONE : listener;
    }

    @Override
    public void setKeyboard(Keyboard keyboard) {
        // Drops the touch first, so a key of the old keyboard is neither left pressed nor typed
        // when the finger lifts.
        cancelTouchTracking();
        super.setKeyboard(keyboard);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Keyboard keyboard = getKeyboard();
        if (keyboard == null) {
            return false;
        }
        // Example: getY 30, vertical correction -10, paddingTop 5 gives lastY 15, the y used to
        // find the key.
        lastX = (int) event.getX() - getPaddingLeft();
        lastY = (int) (event.getY() + getVerticalCorrection()) - getPaddingTop();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch first clears any key, timers, flags and open panel left from the
                // last one.
                cancelTouchTracking();
                press(keyboard.getKeyAt(lastX, lastY));
                playKeyFeedback();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isShowingMoreKeysPanel()) {
                    // Panel keys sit in one row, so only x is translated, by subtracting the
                    // panel's left edge.
                    moreKeysView.selectKeyAt(lastX - moreKeysX);
                } else if (currentKey != null) {
                    KeyboardKey key = keyboard.getKeyAt(lastX, lastY);
                    // Moving onto no key presses null, which leaves currentKey null, so later
                    // moves are ignored until the next ACTION_DOWN.
                    if (key != currentKey) {
                        sliding = true;
                        press(key);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The key is chosen before cancelTouchTracking, which clears currentKey and closes
                // the panel. The panel's selection wins, then a delete that already repeated types
                // nothing, else the key under the finger.
                KeyboardKey typed = isShowingMoreKeysPanel() ? moreKeysView.getSelectedKey() : repeated ? null : currentKey;
                cancelTouchTracking();
                // The preview stays for the dismiss delay after the lift; a new press within that
                // delay cancels this dismiss in showKeyPreview.
                handler.postDelayed(dismissPreview, keyPreviewDismissDelay);
                // Spacer keys and a lift over no key send nothing.
                if (typed != null && !typed.isSpacer()) {
                    listener.onCodeInput(typed.getCode(), lastX, lastY, false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture types nothing and closes the preview at once, with no delay.
                cancelTouchTracking();
                dismissKeyPreview();
                break;
            default:
                break;
        }
        // Every event is consumed once a keyboard is set, so the view keeps the whole gesture.
        return true;
    }

    private void press(KeyboardKey key) {
        // Releases the previous key and removes its timers, so only one key is ever pressed.
        releaseKey();
        currentKey = key;
        if (key == null) {
            return;
        }
        key.setPressed(true);
        int pressedColor = SkinManager.getInstance().getCurrentSkin().keyboardKeyPressedColor;
        // The unsigned shift leaves the alpha byte. Example: 0x80FF0000 >>> 24 is 0x80, so the
        // colour is used, while a fully transparent colour yields alpha 0 and no highlight.
        key.setEffect(pressedColor >>> 24 != 0 ? pressedColor : null);
        invalidateKey(key);
        showKeyPreview(key);
        // Delete gets the repeat timer; a key with more keys or the language key gets the
        // long-press timer; any other key gets no timer.
        if (key.getCode() == -5) {
            handler.postDelayed(keyRepeat, longPressTimeout);
        } else if (key.getMoreKeys() != null || key.getCode() == -10) {
            handler.postDelayed(longPress, longPressTimeout);
        }
    }

    /** The key-press sound and the short vibration, as the settings ask. */
    private void playKeyFeedback() {
        ImeState settings = ImeState.getInstance();
        if (settings.isKeySoundEnabled(getResources())) {
            ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, -1f);
        }
        if (settings.isVibrationEnabled(getResources())) {
            ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(KEY_VIBRATION_MILLIS);
        }
    }

    private void releaseKey() {
        handler.removeCallbacks(longPress);
        handler.removeCallbacks(keyRepeat);
        if (currentKey != null) {
            currentKey.setPressed(false);
            currentKey.setEffect(null);
            invalidateKey(currentKey);
            currentKey = null;
        }
    }

    private void showKeyPreview(KeyboardKey key) {
        // Removes a dismiss still pending from the last lift, so it cannot close the preview of
        // this new key.
        handler.removeCallbacks(dismissPreview);
        // No preview for keys without a label or before the view is attached to a window; showing
        // a popup then needs a window token.
        if (!keyPreviewEnabled || key.getLabel() == null || getWindowToken() == null) {
            dismissKeyPreview();
            return;
        }
        SkinPackage skin = SkinManager.getInstance().getCurrentSkin();
        // The popup and its text view are built once and restyled on each press.
        if (keyPreview == null) {
            keyPreviewText = new TextView(getContext());
            keyPreviewText.setGravity(Gravity.CENTER);
            keyPreview = new PopupWindow(keyPreviewText);
            keyPreview.setClippingEnabled(false);
            keyPreview.setTouchable(false);
        }
        // the skin's hint gradient; skins that leave it transparent get their key colour
        boolean hasHintColors = (skin.keyboardHintStartColor | skin.keyboardHintEndColor) >>> 24 != 0;
        keyPreviewText.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, hasHintColors
                ? new int[]{skin.keyboardHintStartColor, skin.keyboardHintEndColor}
                : new int[]{skin.keyboardKeySpaceBkColor, skin.keyboardKeySpaceBkColor}));
        keyPreviewText.setTextColor(drawParams.textColor);
        keyPreviewText.setTypeface(key.selectTypeface(drawParams));
        keyPreviewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, drawParams.textSize);
        keyPreviewText.setText(key.getLabel());
        getLocationInWindow(location);
        // Window coordinates: the preview sits its height plus the offset above the key's top.
        // Example: view at y 1000, paddingTop 4, key y 50, height 80, offset 10 gives y 964.
        int x = location[0] + getPaddingLeft() + key.getDrawX();
        int y = location[1] + getPaddingTop() + key.getY() - keyPreviewHeight - keyPreviewOffset;
        // A preview already showing is moved and resized in place instead of being dismissed and
        // shown again.
        if (keyPreview.isShowing()) {
            keyPreview.update(x, y, key.getDrawWidth(), keyPreviewHeight);
        } else {
            keyPreview.setWidth(key.getDrawWidth());
            keyPreview.setHeight(keyPreviewHeight);
            keyPreview.showAtLocation(this, Gravity.NO_GRAVITY, x, y);
        }
    }

    private void showMoreKeys(KeyboardKey key) {
        // Without a window token the panel cannot be shown, so the press simply stays pressed.
        if (getWindowToken() == null) {
            return;
        }
        dismissKeyPreview();
        if (moreKeysView == null) {
            moreKeysView = new MoreKeysKeyboardView(getContext(), null);
            moreKeysPanel = new PopupWindow(moreKeysView);
            moreKeysPanel.setClippingEnabled(false);
            moreKeysPanel.setTouchable(false);
        }
        Keyboard panel = KeyboardSet.buildMoreKeys(getKeyboard(), key);
        moreKeysView.setKeyboard(panel);
        // Centred over the key, then clamped to the keyboard's inner width. Example: key x 300,
        // width 60, panel 200 gives 230; in a 320-wide view without padding it is clamped to
        // min(230, 120) = 120.
        int x = key.getX() + key.getWidth() / 2 - panel.width / 2;
        moreKeysX = Math.max(0, Math.min(x, getWidth() - getPaddingLeft() - getPaddingRight() - panel.width));
        // The panel's bottom edge lines up with the top of the key.
        int y = key.getY() - panel.height;
        getLocationInWindow(location);
        moreKeysPanel.setWidth(panel.width);
        moreKeysPanel.setHeight(panel.height);
        moreKeysPanel.showAtLocation(this, Gravity.NO_GRAVITY, location[0] + getPaddingLeft() + moreKeysX,
                location[1] + getPaddingTop() + y);
        // Selects the panel key under the finger right away, so lifting without moving types it.
        moreKeysView.selectKeyAt(lastX - moreKeysX);
        // Releasing after showing cancels the key's timers and clears currentKey, so ACTION_MOVE
        // and ACTION_UP now read from the panel.
        releaseKey();
    }

    public boolean isShowingMoreKeysPanel() {
        return moreKeysPanel != null && moreKeysPanel.isShowing();
    }

    /** The finger has slid from the key it went down on, or picks in the more-keys panel. */
    public boolean isInSlidingKeyInput() {
        // Also true while the panel is open, even though currentKey is null then.
        return (sliding && currentKey != null) || isShowingMoreKeysPanel();
    }

    public void dismissKeyPreview() {
        handler.removeCallbacks(dismissPreview);
        if (keyPreview != null && keyPreview.isShowing()) {
            keyPreview.dismiss();
        }
    }

    /** Forgets the touch going on: nothing is typed when the finger lifts. */
    public void cancelTouchTracking() {
        releaseKey();
        sliding = false;
        repeated = false;
        // Closing the panel is what keeps the next ACTION_UP from typing its selection.
        if (isShowingMoreKeysPanel()) {
            moreKeysPanel.dismiss();
        }
    }

    public void cancelKeyRepeat() {
        // Only stops future repeats; repeated stays set, so the lift still types nothing.
        handler.removeCallbacks(keyRepeat);
    }

    /** Key previews on or off, and how long (ms) one stays after the finger lifts. */
    public void setKeyPreviewPopupEnabled(boolean enabled, int dismissDelay) {
        keyPreviewEnabled = enabled;
        keyPreviewDismissDelay = dismissDelay;
        // Turning previews off also closes one already showing.
        if (!enabled) {
            dismissKeyPreview();
        }
    }

    /** The input view goes away: popups close, the touch is forgotten. */
    public void closing() {
        cancelTouchTracking();
        dismissKeyPreview();
    }

    /** The layouts have no shortcut (voice) key to enable or grey out. */
    public void updateShortcutKey(boolean available) {
    }

    /** The languages are shown on the language key (-10), not on the space bar: nothing to start. */
    public void startDisplayLanguageOnSpacebar(boolean subtypeChanged, boolean needsToDisplayLanguage,
                                               boolean hasMultipleEnabledIMEsOrSubtypes) {
    }

    /** Draws in a skin other than the current one (previews). */
    public void applySkin(SkinPackage skin) {
        setTheme(skin);
        invalidateAllKeys();
    }

    @Override
    protected void onDetachedFromWindow() {
        // closing removes all three Runnables and closes both popups, so nothing stays posted or
        // shown after the view leaves its window.
        closing();
        super.onDetachedFromWindow();
    }

    /** The pressed key's highlight, in the skin's pressed colour. */
    @Override
    protected void drawKeyExtra(KeyboardKey key, Canvas canvas, Paint paint, DrawParams params) {
        // The effect is the Integer colour press() stored for the pressed key.
        paint.setColor((Integer) key.getEffect());
        canvas.drawRect(0, 0, key.getDrawWidth(), key.getHeight(), paint);
    }
}
