package unnamed;

import android.content.SharedPreferences;

import com.rendalia.ime.latin.R;

/**
 * The theme the keyboard's views are inflated with (themeId), chosen in the preferences under
 * PREF_KEY by index; the skin colours come on top of it.
 */
public final class KeyboardTheme {
    private static final String PREF_KEY = "keyboard_theme";
    private static final KeyboardTheme[] THEMES = {new KeyboardTheme(R.style.KeyboardTheme)};

    public final int themeId;

    private KeyboardTheme(int themeId) {
        this.themeId = themeId;
    }

    public static KeyboardTheme getKeyboardTheme(SharedPreferences prefs) {
        int index = prefs.getInt(PREF_KEY, 0);
        return THEMES[index >= 0 && index < THEMES.length ? index : 0];
    }
}
