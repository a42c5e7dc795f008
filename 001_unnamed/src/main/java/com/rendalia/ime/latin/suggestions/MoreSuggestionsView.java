/*
 * Turns touches on the more-suggestions keyboard into one highlighted key and a picked word.
 * onTouchEvent maps each event's point, minus padding, to a key of the MoreSuggestions keyboard.
 * Down and move pass that key to press, which keeps at most one key pressed in pressedKey and
 * redraws only the keys that change. Up clears the highlight and, if the key under the finger has
 * a suggestion, hands that word to the listener from setCallbacks. dismiss also clears the
 * highlight before telling the panel listener.
 */
package com.rendalia.ime.latin.suggestions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.rendalia.ime.keyboard.MoreKeysKeyboardView;

import unnamed.KeyboardKey;
import unnamed.MoreSuggestions;
import unnamed.MoreSuggestionsPanel;
import unnamed.SuggestedWords;

/**
 * The words of the more-suggestions panel as keys: the key under the finger is highlighted, and
 * lifting the finger there picks its word.
 */
public class MoreSuggestionsView extends MoreKeysKeyboardView {

    public interface Listener {
        void onSuggestionPicked(SuggestedWords.Suggestion word);

        void onDismiss();
    }

    /**
     * Selects pressed-only key backgrounds; false until setIsKeyMore is called.
     */
    private boolean isKeyMore;
    private MoreSuggestionsPanel.Listener panelListener;
    private Listener listener;
    private KeyboardKey pressedKey;

    public MoreSuggestionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** True: only a pressed key gets a background, as in a key's more-keys panel. */
    public void setIsKeyMore(boolean isKeyMore) {
        this.isKeyMore = isKeyMore;
    }

    @Override
    public boolean usesPressedOnlyBackground() {
        return isKeyMore;
    }

    /** Where picked words go, and the panel's listener that dismiss() closes it through. */
    public void setCallbacks(SuggestionStripView strip, MoreSuggestionsPanel.Listener panelListener, Listener listener) {
        this.panelListener = panelListener;
        this.listener = listener;
    }

    public void dismiss() {
        press(null);
        if (panelListener != null) {
            panelListener.onDismiss();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a MoreSuggestions keyboard can map keys to words; with any other keyboard the touch
        // is declined and passes on.
        if (!(getKeyboard() instanceof MoreSuggestions)) {
            return false;
        }
        MoreSuggestions keyboard = (MoreSuggestions) getKeyboard();
        // Keys are laid out relative to the content area, hence the padding offsets; a point off
        // every key gives null, which press and the pick below both accept.
        KeyboardKey key = keyboard.getKeyAt((int) event.getX() - getPaddingLeft(), (int) event.getY() - getPaddingTop());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                press(key);
                break;
            case MotionEvent.ACTION_UP:
                // The highlight is cleared before the pick, so the listener runs with no key shown
                // pressed.
                press(null);
                SuggestedWords.Suggestion word = key == null ? null : keyboard.getSuggestion(key);
                if (word != null && listener != null) {
                    listener.onSuggestionPicked(word);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                press(null);
                break;
        }
        // Every touch is consumed once the keyboard is a MoreSuggestions, even when no key is
        // under it.
        return true;
    }

    private void press(KeyboardKey key) {
        // The same key as before, including null after null, needs no redraw, so moves within one
        // key cost nothing.
        if (key == pressedKey) {
            return;
        }
        if (pressedKey != null) {
            pressedKey.setPressed(false);
            invalidateKey(pressedKey);
        }
        pressedKey = key;
        if (key != null) {
            key.setPressed(true);
            invalidateKey(key);
        }
    }
}
