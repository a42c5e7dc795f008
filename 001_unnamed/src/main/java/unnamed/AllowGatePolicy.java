/*
 * Gate policy that always allows, whatever the past shows or current time.
 */
package unnamed;

import java.util.List;

public class AllowGatePolicy extends GatePolicy {

    @Override
    public Boolean decide(List<Long> shows, long now) {
        return Boolean.TRUE;
    }
}
