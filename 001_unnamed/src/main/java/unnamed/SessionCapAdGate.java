package unnamed;

import android.content.SharedPreferences;

/**
 * Allows at most cap shows, over every placement, while this process lives; a new process starts
 * a new session and count.
 */
public class SessionCapAdGate extends AdGate {

    static final long SESSION = System.currentTimeMillis();

    private final SharedPreferences prefs;
    private final int cap;

    public SessionCapAdGate(SharedPreferences prefs, int cap) {
        this.prefs = prefs;
        this.cap = cap;
    }

    private int count() {
        return prefs.getLong("session_id", 0) == SESSION ? prefs.getInt("session_count", 0) : 0;
    }

    @Override
    public boolean isAllowed() {
        return count() < cap;
    }

    @Override
    public void recordShown() {
        prefs.edit().putLong("session_id", SESSION).putInt("session_count", count() + 1).apply();
    }
}
