/*
 * Wraps one private preferences file per name. The file is named by prefixing "secure_", so
 * forName("ads") opens "secure_ads". Each forName call builds a new wrapper from the application
 * instance. Writers use apply, so they return at once and the disk write happens in the background
 * with no success result.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.rendalia.ime.MainApp;

/**
 * A named store of values private to the app (a private preferences file).
 */
public class SecureStorage {

    private final SharedPreferences prefs;

    private SecureStorage(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static String getStoreName(String name) {
        return "secure_" + name;
    }

    public static SecureStorage forName(String name) {
        return new SecureStorage(MainApp.getInstance().getSharedPreferences(getStoreName(name), Context.MODE_PRIVATE));
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
