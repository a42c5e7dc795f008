package unnamed;

import java.util.List;

/**
 * A rule over a placement's earlier shows (times in ms, oldest first): TRUE lets the ad through,
 * FALSE refuses it, null leaves the decision to the gates.
 */
public abstract class GatePolicy {

    public abstract Boolean decide(List<Long> shows, long now);
}
