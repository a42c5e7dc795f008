/*
 * Keeps a day stamp and a count per placement in the preferences. The count only counts while its
 * stamp equals today; otherwise it reads as 0.
 */
package unnamed;

import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * Allows at most cap shows of the placement per local calendar day.
 */
public class DailyCapAdGate extends AdGate {

    private final SharedPreferences prefs;
    private final String dayKey;
    private final String countKey;
    private final int cap;

    public DailyCapAdGate(SharedPreferences prefs, String placementId, int cap) {
        this.prefs = prefs;
        this.dayKey = "daily_day_" + placementId;
        this.countKey = "daily_count_" + placementId;
        this.cap = cap;
    }

    static int today() {
        Calendar c = Calendar.getInstance();
        // Day of year never exceeds 366, so distinct days give distinct values.
        return c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
    }

    private int countToday() {
        // A stale stamp reads as 0, so the first show on a new day stores 1.
        return prefs.getInt(dayKey, 0) == today() ? prefs.getInt(countKey, 0) : 0;
    }

    @Override
    public boolean isAllowed() {
        // A cap of 0 or less never allows.
        return countToday() < cap;
    }

    @Override
    public void recordShown() {
        prefs.edit().putInt(dayKey, today()).putInt(countKey, countToday() + 1).apply();
    }
}
