/*
 * Gates ad shows on one counter kept in the given SharedPreferences: isAllowed compares the stored
 * count, 0 when absent, with cap, and recordShown adds one to it.
 */
package unnamed;

import android.content.SharedPreferences;

/**
 * Allows at most cap shows in all, counted over every placement.
 */
public class TotalCapAdGate extends AdGate {

    static final String KEY = "total_count";

    private final SharedPreferences prefs;
    private final int cap;

    public TotalCapAdGate(SharedPreferences prefs, int cap) {
        this.prefs = prefs;
        this.cap = cap;
    }

    @Override
    public boolean isAllowed() {
        // With cap 3, stored counts 0, 1 and 2 pass and 3 stops further shows; a cap of 0 never
        // allows.
        return prefs.getInt(KEY, 0) < cap;
    }

    @Override
    public void recordShown() {
        prefs.edit().putInt(KEY, prefs.getInt(KEY, 0) + 1).apply();
    }
}
