package unnamed;

import android.view.inputmethod.InputMethodSubtype;

/**
 * The keyboard's settings and subtypes.
 */
public class Settings2 {
    private static final Settings2 INSTANCE = new Settings2();

    // US English on the qwerty layout, for when no subtype could be read from the resources
    private final InputMethodSubtype fallbackSubtype = SubtypeFactory.create(0, 0, "en_US", "keyboard",
            LanguageManager.KEY_LAYOUT_TAG + "qwerty,AsciiCapable", false, false, 0);

    public static Settings2 getInstance() {
        return INSTANCE;
    }

    public InputMethodSubtype getFallbackSubtype() {
        return fallbackSubtype;
    }
}
