/*
 * Static wrappers over SharedPreferences that open the store anew on each call. Getters and
 * setters without a file name use the app's default preferences, and those taking pref use a
 * private file of that name. The layout helpers use the file named by LAYOUT_PREF, with keys made
 * by layoutKey. Every writer uses commit, so it writes synchronously and returns whether the write
 * succeeded.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.rendalia.ime.MainApp;

import java.util.Locale;

// Settings in the app's default preferences, named preference files, and the chosen keyboard
// layout per language.
public final class PreferenceUtils {
    /**
     * Name of the private preferences file that holds one entry per language, with the layout name
     * as its value.
     */
    private static final String LAYOUT_PREF = "keyboard_layout";

    /**
     * Fetched from the application instance on every call, so this class keeps no reference of its
     * own.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(MainApp.getInstance());
    }

    /**
     * MODE_PRIVATE keeps the named file readable only by this app.
     */
    private static SharedPreferences prefs(String name) {
        return MainApp.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static boolean putBoolean(String key, boolean value) {
        return prefs().edit().putBoolean(key, value).commit();
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static boolean putInt(String key, int value) {
        return prefs().edit().putInt(key, value).commit();
    }

    public static int getInt(String pref, String key, int def) {
        return prefs(pref).getInt(key, def);
    }

    public static boolean putInt(String pref, String key, int value) {
        return prefs(pref).edit().putInt(key, value).commit();
    }

    public static String getString(String pref, String key, String def) {
        return prefs(pref).getString(key, def);
    }

    public static boolean putString(String pref, String key, String value) {
        return prefs(pref).edit().putString(key, value).commit();
    }

    /** Layouts are keyed by the upper-cased language, so "en_US" and "EN_US" share one entry. */
    public static String getLayout(String lang, String def) {
        return getString(LAYOUT_PREF, layoutKey(lang), def);
    }

    public static boolean saveLayout(String lang, String layout) {
        return putString(LAYOUT_PREF, layoutKey(lang), layout);
    }

    /**
     * All pairs go through one editor and a single commit, so they are written as one batch and
     * one boolean reports the result for all of them.
     */
    @SafeVarargs
    public static boolean putLayouts(Pair<String, String>... layouts) {
        SharedPreferences.Editor editor = prefs(LAYOUT_PREF).edit();
        for (Pair<String, String> p : layouts) {
            editor.putString(layoutKey(p.first), p.second);
        }
        return editor.commit();
    }

    /**
     * String.valueOf turns a null language into the key "NULL" instead of throwing. Locale.US
     * keeps upper-casing the same whatever the device language, so "tr_tr" always gives "TR_TR".
     */
    private static String layoutKey(String lang) {
        return String.valueOf(lang).toUpperCase(Locale.US);
    }
}
