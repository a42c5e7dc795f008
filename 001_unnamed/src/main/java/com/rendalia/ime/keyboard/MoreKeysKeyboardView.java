package com.rendalia.ime.keyboard;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.Keyboard;
import unnamed.KeyboardKey;

/**
 * The long-press panel of a key: its more keys in a row, the one under the finger highlighted.
 */
public class MoreKeysKeyboardView extends KeyboardView {
    private KeyboardKey selectedKey;

    public MoreKeysKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Only the selected key gets a background. */
    public boolean usesPressedOnlyBackground() {
        return true;
    }

    @Override
    public void setKeyboard(Keyboard keyboard) {
        selectedKey = null;
        super.setKeyboard(keyboard);
    }

    /** Selects the key nearest to x (in this view's coordinates). */
    public KeyboardKey selectKeyAt(int x) {
        KeyboardKey key = getKeyboard().getKeyAt(x - getPaddingLeft(), 0);
        if (key != selectedKey) {
            if (selectedKey != null) {
                selectedKey.setPressed(false);
                invalidateKey(selectedKey);
            }
            selectedKey = key;
            key.setPressed(true);
            invalidateKey(key);
        }
        return key;
    }

    public KeyboardKey getSelectedKey() {
        return selectedKey;
    }
}
