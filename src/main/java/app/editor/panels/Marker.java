/*
 * Declares no methods, so implementing it adds no behavior.
 */
package app.editor.panels;

public interface Marker {
}
