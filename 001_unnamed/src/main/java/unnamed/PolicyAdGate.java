package unnamed;

import java.util.Collections;

/**
 * Asks the slot's policy before any gate: refuses only when the policy refuses outright.
 */
public class PolicyAdGate extends AdGate {

    private final GatePolicy policy;

    public PolicyAdGate(GatePolicy policy) {
        this.policy = policy;
    }

    @Override
    public boolean isAllowed() {
        return !Boolean.FALSE.equals(policy.decide(Collections.<Long>emptyList(), System.currentTimeMillis()));
    }
}
