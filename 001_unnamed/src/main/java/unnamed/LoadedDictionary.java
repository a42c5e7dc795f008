package unnamed;

import java.io.Closeable;

/**
 * A dictionary opened for the suggestions of one language; closed when it is unloaded or replaced.
 */
public interface LoadedDictionary extends Closeable {
    /** Source name of the typed word put first in the suggestions. */
    String DICTIONARY_USER_TYPED = "user_typed";
}
