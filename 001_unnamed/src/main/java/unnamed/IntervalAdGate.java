/*
 * Keeps one preference per placement holding its show times as comma-separated ms values, oldest
 * first; isAllowed only reads them and recordShown appends the current time.
 */
package unnamed;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Refuses within interval ms of the placement's last show, unless the policy decides first from
 * the placement's show times, which are kept in the preferences (the latest MAX_KEPT).
 */
public class IntervalAdGate extends AdGate {

    static final int MAX_KEPT = 100;

    private final SharedPreferences prefs;
    private final String key;
    private final GatePolicy policy;
    private final long interval;

    public IntervalAdGate(SharedPreferences prefs, String placementId, GatePolicy policy, long interval) {
        this.prefs = prefs;
        this.key = "shows_" + placementId;
        this.policy = policy;
        this.interval = interval;
    }

    private List<Long> loadShows() {
        List<Long> shows = new ArrayList<>();
        // An empty or missing preference splits to no entries, so a new placement starts with no
        // shows.
        for (String s : TextUtils.split(prefs.getString(key, ""), ",")) {
            shows.add(Long.parseLong(s));
        }
        return shows;
    }

    @Override
    public boolean isAllowed() {
        long now = System.currentTimeMillis();
        List<Long> shows = loadShows();
        Boolean decision = policy == null ? null : policy.decide(shows, now);
        if (decision != null) {
            return decision;
        }
        // With interval 60000 and the last show at 10000, now 50000 gives 40000 and is refused,
        // while now 70000 is allowed.
        return shows.isEmpty() || now - shows.get(shows.size() - 1) >= interval;
    }

    @Override
    public void recordShown() {
        List<Long> shows = loadShows();
        shows.add(System.currentTimeMillis());
        // Keeps only the newest MAX_KEPT times: with 101 stored, the oldest is dropped.
        prefs.edit().putString(key, TextUtils.join(",", shows.subList(Math.max(0, shows.size() - MAX_KEPT), shows.size()))).apply();
    }
}
