package unnamed;

import java.util.List;

/**
 * Refuses once count shows lie within the last duration ms (a sliding window); else no decision.
 */
public class IntervalGatePolicy extends GatePolicy {

    final long duration;
    final int count;

    public IntervalGatePolicy(long duration, int count) {
        this.duration = duration;
        this.count = count;
    }

    int countSince(List<Long> shows, long since) {
        int n = 0;
        for (long t : shows) {
            if (t >= since) {
                n++;
            }
        }
        return n;
    }

    @Override
    public Boolean decide(List<Long> shows, long now) {
        return countSince(shows, now - duration) >= count ? Boolean.FALSE : null;
    }
}
