/*
 * Converts objects to and from JSON text held as UTF-8 bytes with one shared Gson instance.
 * deserialize returns null for null input or malformed JSON instead of throwing.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.nio.charset.Charset;

public final class JsonUtils {
    private static final Gson GSON = new Gson();
    private static final Charset UTF8 = Charset.forName("utf-8");

    public static byte[] serialize(Object o) {
        return GSON.toJson(o).getBytes(UTF8);
    }

    /** Null for null or unparsable data. */
    public static <T> T deserialize(byte[] data, Class<T> clazz) {
        if (data == null) {
            return null;
        }
        try {
            return GSON.fromJson(new String(data, UTF8), clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
