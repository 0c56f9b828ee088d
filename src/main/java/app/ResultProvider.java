/*
 * Supplies a TextOverlayPanel on request through its single get method.
 */
package app;

import app.editor.TextOverlayPanel;

public interface ResultProvider {
    TextOverlayPanel get();
}
