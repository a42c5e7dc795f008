package unnamed;

import java.util.List;

/**
 * Stands in for a policy entry that is missing, of an unknown type or could not be built: it never decides.
 */
public class FallbackGatePolicy extends GatePolicy {

    @Override
    public Boolean decide(List<Long> shows, long now) {
        return null;
    }
}
