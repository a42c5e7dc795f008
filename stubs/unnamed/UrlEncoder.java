/*
 * Stand-in for the InMobi SDK's param encoder: it leaves the params as they are and joins them into
 * an empty string.
 */
package unnamed;

import java.util.Map;

public class UrlEncoder {
    public static void normalize(Map<String, String> map) {
    }

    public static String join(Map<String, String> map, String separator) {
        return "";
    }
}
