package helper;

/**
 * String-building helpers: a StringBuilder seeded with the given parts, or the joined string.
 */
public final class StringHelper {

    private StringHelper() {
    }

    public static StringBuilder builder(String first) {
        return new StringBuilder(first);
    }

    public static StringBuilder joinedBuilder(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
