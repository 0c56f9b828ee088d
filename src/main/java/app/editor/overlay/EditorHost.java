/*
 * A memberless interface; code in this package casts instances to ProjectEditor before use.
 */
package app.editor.overlay;

public interface EditorHost {
}
