/*
 * Asks the policies in list order and stops at the first non-null answer. The list is held as
 * given, not copied.
 */
package unnamed;

import java.util.List;

/**
 * The first policy in the list that decides, decides.
 */
public class CompositeGatePolicy extends GatePolicy {

    private final List<GatePolicy> policies;

    public CompositeGatePolicy(List<GatePolicy> policies) {
        this.policies = policies;
    }

    @Override
    public Boolean decide(List<Long> shows, long now) {
        for (GatePolicy policy : policies) {
            Boolean decision = policy.decide(shows, now);
            if (decision != null) {
                return decision;
            }
        }
        // Reached when every policy returns null, or when the list is empty.
        return null;
    }
}
