/*
 * Holds the EditorHost given to its constructor in a final field. It declares a small editing
 * surface over Sticker and TextOverlay objects: adding and removing overlays, selection, swapping
 * two stickers, undo, and an enabled flag. No method body here calls into the host or into any
 * other class.
 */
package app.editor.overlay;

import app.overlay.text.Sticker;
import app.overlay.text.TextOverlay;

public class OverlayController2 {

    public final EditorHost host;

    public OverlayController2(EditorHost host) {
        this.host = host;
    }

    public void addOverlay(Sticker overlay) {
        throw null;
    }

    public void removeOverlay(Sticker overlay) {
        throw null;
    }

    public void selectOverlay(Sticker overlay) {
        throw null;
    }

    public void selectText(TextOverlay overlay) {
        throw null;
    }

    public void clearSelection() {
        throw null;
    }

    public void swapOverlays(Sticker a, Sticker b) {
        throw null;
    }

    public void undo() {
        throw null;
    }

    public void setEnabled(boolean enabled) {
        throw null;
    }

    public boolean isEnabled() {
        throw null;
    }
}
