package unnamed;

import com.rendalia.ime.keyboard.MainKeyboardView;

/**
 * Shows the keyboards of the current KeyboardSet in the keyboard view and moves between them:
 * shift (letters, shifted for one letter, shift locked), symbols and back.
 */
public class KeyboardSwitcher {
    private static final KeyboardSwitcher INSTANCE = new KeyboardSwitcher();

    private MainKeyboardView keyboardView;
    private KeyboardSet keyboardSet;
    private Keyboard currentKeyboard;

    public static KeyboardSwitcher getInstance() {
        return INSTANCE;
    }

    public void setKeyboardView(MainKeyboardView keyboardView) {
        this.keyboardView = keyboardView;
    }

    /** A new set (language, editor or size changed): shows its first keyboard. */
    public void loadKeyboard(KeyboardSet keyboardSet) {
        this.keyboardSet = keyboardSet;
        setKeyboard(keyboardSet.getKeyboard(keyboardSet.getDefaultMode()));
    }

    public Keyboard getCurrentKeyboard() {
        return currentKeyboard;
    }

    public KeyboardSwitchState getKeyboardState() {
        return currentKeyboard == null ? null : currentKeyboard.state;
    }

    public void setKeyboard(Keyboard keyboard) {
        currentKeyboard = keyboard;
        if (keyboardView != null) {
            keyboardView.setKeyboard(keyboard);
        }
    }

    /** Shows the set's keyboard for a state's mode. */
    public void setKeyboardState(KeyboardSwitchState state) {
        if (keyboardSet != null && state != null) {
            setKeyboard(keyboardSet.getKeyboard(state.mode));
        }
    }

    /** The shift key: letters, shifted, shift locked, letters again. */
    public void onShift() {
        int mode = getKeyboardState() == null ? KeyboardSwitchState.SYMBOLS : getKeyboardState().mode;
        if (mode == KeyboardSwitchState.SYMBOLS) {
            return;
        }
        setMode(mode == KeyboardSwitchState.ALPHABET ? KeyboardSwitchState.SHIFTED
                : mode == KeyboardSwitchState.SHIFTED ? KeyboardSwitchState.SHIFT_LOCKED : KeyboardSwitchState.ALPHABET);
    }

    /** The symbols key: symbols, or back to the letters. */
    public void onToggleSymbols() {
        KeyboardSwitchState state = getKeyboardState();
        setMode(state != null && state.mode == KeyboardSwitchState.SYMBOLS ? KeyboardSwitchState.ALPHABET
                : KeyboardSwitchState.SYMBOLS);
    }

    /** After a character: a one-letter shift ends. */
    public void onCharacter() {
        KeyboardSwitchState state = getKeyboardState();
        if (state != null && state.mode == KeyboardSwitchState.SHIFTED) {
            setMode(KeyboardSwitchState.ALPHABET);
        }
    }

    /** Auto capitals: the letters are shifted; shift lock and symbols stay. */
    public void shiftLetters() {
        KeyboardSwitchState state = getKeyboardState();
        if (state != null && state.mode == KeyboardSwitchState.ALPHABET) {
            setMode(KeyboardSwitchState.SHIFTED);
        }
    }

    private void setMode(int mode) {
        if (keyboardSet != null) {
            setKeyboard(keyboardSet.getKeyboard(mode));
        }
    }
}
