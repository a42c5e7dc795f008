/*
 * Yields the next candidate with its load params; null means none remain.
 */
package unnamed;

import android.util.Pair;

import java.util.Map;

public interface PlaceIterator<T> {
    Pair<T, Map<String, Object>> next();
}
