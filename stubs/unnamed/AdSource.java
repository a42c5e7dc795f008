/*
 * Stand-in for an InMobi SDK internal that the leftover InMobi classes of package unnamed
 * (AdResponseData, SdkConfig, WebViewLoader, NetworkRequest) use; nothing in the app reaches them.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/** Where an ad response came from; the params it adds to a request (none here). */
public class AdSource {
    public Map<String, String> getEncryptedParams() {
        return new HashMap<String, String>();
    }

    public Map<String, String> getPlainParams() {
        return new HashMap<String, String>();
    }
}
