/*
 * Joins two strings into one; the private constructor blocks instances.
 */
package common.text;

/**
 * String concatenation helper.
 */
public final class LogMessage {

    private LogMessage() {
    }

    public static String concat(String first, String second) {
        // Java concatenation turns a null argument into the text "null".
        return first + second;
    }
}
