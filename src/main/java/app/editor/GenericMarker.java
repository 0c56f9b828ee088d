package app.editor;

/**
 * Marker interface with no members. T is not used.
 */
public interface GenericMarker<T> {
}
