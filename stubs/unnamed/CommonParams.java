// Plain stand-in for an InMobi SDK internal class, used only by the leftover request classes of package unnamed (NetworkRequest, NetworkTask, AdRequestError).
package unnamed;

import java.util.HashMap;
import java.util.Map;

/** The request params every ad request carries: none here. */
public class CommonParams {
    public static Map<String, String> getParams() {
        return new HashMap<String, String>();
    }
}
