/*
 * Stand-in for the InMobi SDK's ad source: the params it adds to a request, none here.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class AdSource {
    public Map<String, String> getEncryptedParams() {
        return new HashMap<String, String>();
    }

    public Map<String, String> getPlainParams() {
        return new HashMap<String, String>();
    }
}
