package app.util;

/**
 * Common base of marker classes; declares no members.
 */
public class Placeholder {
}
