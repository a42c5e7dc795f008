// Plain stand-in for an InMobi SDK internal class, used only by the leftover request classes of package unnamed (NetworkRequest, NetworkTask, AdRequestError).
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/** Request params and headers as maps: tidied in place, and joined into a form-encoded string. */
public class UrlEncoder {

    /** Drops the entries with a null key or value and trims the rest. */
    public static void normalize(Map<String, String> map) {
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            if (entry.getKey() == null || entry.getValue() == null) {
                it.remove();
            } else {
                entry.setValue(entry.getValue().trim());
            }
        }
    }

    /** "key=value" pairs, both URL-encoded (UTF-8), joined by the separator. */
    public static String join(Map<String, String> map, String separator) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
