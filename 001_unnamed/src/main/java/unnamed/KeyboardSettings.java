package unnamed;

import android.view.inputmethod.InputMethodSubtype;

import java.util.Locale;

/**
 * The keyboard's settings and subtypes.
 */
public class KeyboardSettings {
    private static final KeyboardSettings INSTANCE = new KeyboardSettings();

    // US English on the qwerty layout, for when no subtype could be read from the resources
    private final InputMethodSubtype fallbackSubtype = SubtypeFactory.create(0, 0, "en_US", "keyboard",
            LanguageManager.KEY_LAYOUT_TAG + "qwerty,AsciiCapable", false, false, 0);

    public static KeyboardSettings getInstance() {
        return INSTANCE;
    }

    public InputMethodSubtype getFallbackSubtype() {
        return fallbackSubtype;
    }

    /** The subtype of the language the keyboard is on. */
    public InputMethodSubtype getSubtype() {
        InputMethodSubtype subtype = LanguageManager.getInstance().getCurrentSubtype();
        return subtype != null ? subtype : fallbackSubtype;
    }

    /** No shortcut (voice) input method is joined to this keyboard. */
    public boolean isShortcutImeReady() {
        return false;
    }

    /** The space bar names the language when there is another one to switch to. */
    public boolean needsToDisplayLanguage(Locale locale) {
        return LanguageManager.getInstance().getEnabledSubtypes().size() > 1;
    }

    /** What a skin preview is drawn with: the current language. */
    public InputMethodSubtype getPreviewSettings() {
        return getSubtype();
    }
}
