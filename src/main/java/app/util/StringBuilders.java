package app.util;

/**
 * StringBuilder shortcuts.
 */
public final class StringBuilders {

    private StringBuilders() {
    }

    /** A new StringBuilder starting with text. */
    public static StringBuilder of(String text) {
        return new StringBuilder(text);
    }
}
