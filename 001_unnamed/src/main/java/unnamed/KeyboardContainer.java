package unnamed;

import com.rendalia.ime.keyboard.MainKeyboardView;

/**
 * What the keyboard's panels (suggestions, palette, skin and language panels) ask of the input
 * method: its keyboard view, and to show a keyboard or keyboard state again.
 */
public interface KeyboardContainer {

    MainKeyboardView getKeyboardView();

    /** Shows keyboard in the keyboard view; show also makes the view visible again. */
    void switchKeyboard(Keyboard keyboard, boolean show);

    void setKeyboardState(KeyboardSwitchState state, boolean show);

    KeyboardSwitchState getKeyboardSwitchState();

    /** Shows the more-suggestions panel in the keyboard's place (until it is dismissed). */
    void setMoreSuggestionsPanel(MoreSuggestionsPanel panel);
}
