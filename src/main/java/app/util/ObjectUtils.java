/*
 * Static null-safe helpers that treat null like an empty string, collection or array, and compare
 * two possibly null objects; they keep no state.
 */
package app.util;

import java.util.Collection;

/**
 * Small null-safe helpers.
 */
public final class ObjectUtils {

    public static final String LINE_SEPARATOR = "\n";

    private ObjectUtils() {
    }

    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean isEmpty(Collection<?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean isEmpty(Object[] value) {
        return value == null || value.length == 0;
    }

    public static boolean equal(Object a, Object b) {
        // Two nulls count as equal; otherwise a's own equals method decides the result.
        return a == null ? b == null : a.equals(b);
    }
}
