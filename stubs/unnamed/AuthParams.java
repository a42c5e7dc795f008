// Plain stand-in for an InMobi SDK internal class, used only by the leftover request classes of package unnamed (NetworkRequest, NetworkTask, AdRequestError).
package unnamed;

import java.util.HashMap;
import java.util.Map;

/** The request params that authorise the app with the ad network: none here. */
public class AuthParams {
    private static final AuthParams INSTANCE = new AuthParams();

    public static AuthParams getInstance() {
        return INSTANCE;
    }

    public Map<String, String> getParams() {
        return new HashMap<String, String>();
    }
}
