/*
 * Gate policy that answers FALSE for every show list and time.
 */
package unnamed;

import java.util.List;

public class DenyGatePolicy extends GatePolicy {

    @Override
    public Boolean decide(List<Long> shows, long now) {
        return Boolean.FALSE;
    }
}
