// Plain stand-in for an InMobi SDK internal class, used only by the leftover request classes of package unnamed (NetworkRequest, NetworkTask, AdRequestError).
package unnamed;

import java.util.HashMap;
import java.util.Map;

/** The request params that describe the device: none here. */
public class DeviceParams {
    public static Map<String, String> getParams() {
        return new HashMap<String, String>();
    }
}
