/*
 * Static collection helpers that treat a null collection as an empty one, so callers can size,
 * copy, search or convert without null checks first.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class ListUtils {
    public interface KeyExtractor<T, K> {
        K getKey(T item);
    }

    public interface ItemConverter<T, R> {
        R convert(T item);
    }

    public static int size(Collection<?> c) {
        return c == null ? 0 : c.size();
    }

    public static boolean isEmpty(Collection<?> c) {
        return size(c) == 0;
    }

    /**
     * Example: a list of 3 accepts indexes 0 to 2, while a null list has size 0 and rejects every
     * index.
     */
    public static boolean isValidIndex(List<?> list, int index) {
        return index >= 0 && index < size(list);
    }

    /** Never null: a null list gives a new empty one. */
    public static <T> List<T> copyOf(Collection<? extends T> c) {
        return c == null ? new ArrayList<T>() : new ArrayList<T>(c);
    }

    /**
     * For null this returns the shared immutable empty list, so adding to the result throws; a
     * non-null list is returned as is.
     */
    public static <T> List<T> nullToEmpty(List<T> list) {
        return list == null ? Collections.<T>emptyList() : list;
    }

    /** First item whose key equals key, or null. */
    public static <T, K> T findByKey(Collection<? extends T> items, K key, KeyExtractor<? super T, K> extractor) {
        if (items != null) {
            for (T item : items) {
                K k = extractor.getKey(item);
                // Null-safe equality: a null key matches only an item whose extracted key is also
                // null.
                if (key == null ? k == null : key.equals(k)) {
                    return item;
                }
            }
        }
        return null;
    }

    public static <T, R> List<R> convert(Collection<? extends T> items, ItemConverter<? super T, ? extends R> converter) {
        // Sized to the input up front; a null input gives an empty list, never null.
        List<R> result = new ArrayList<R>(size(items));
        if (items != null) {
            for (T item : items) {
                result.add(converter.convert(item));
            }
        }
        return result;
    }
}
