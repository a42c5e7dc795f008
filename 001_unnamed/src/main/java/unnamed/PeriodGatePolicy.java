package unnamed;

import java.util.List;

/**
 * Refuses once count shows fall in the current period; periods are fixed spans of duration ms
 * counted from the epoch. Else no decision.
 */
public class PeriodGatePolicy extends IntervalGatePolicy {

    public PeriodGatePolicy(long duration, int count) {
        super(duration, count);
    }

    @Override
    public Boolean decide(List<Long> shows, long now) {
        long start = duration > 0 ? now - now % duration : now;
        return countSince(shows, start) >= count ? Boolean.FALSE : null;
    }
}
