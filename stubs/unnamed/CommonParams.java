/*
 * Stand-in for the InMobi SDK's common request params: none here.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class CommonParams {
    public static Map<String, String> getParams() {
        return new HashMap<String, String>();
    }
}
