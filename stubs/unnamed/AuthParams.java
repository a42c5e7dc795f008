/*
 * Stand-in for the InMobi SDK's auth params: none here.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class AuthParams {
    private static final AuthParams INSTANCE = new AuthParams();

    public static AuthParams getInstance() {
        return INSTANCE;
    }

    public Map<String, String> getParams() {
        return new HashMap<String, String>();
    }
}
