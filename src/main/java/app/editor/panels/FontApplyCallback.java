package app.editor.panels;

import app.overlay.text.TextOverlay;
import app.font.FontItem;

/**
 * Applies a font picked in the font panel to a text overlay. It keeps the click listener that
 * opened the panel, so the panel's detach listener can reach that listener's list.
 */
public abstract class FontApplyCallback implements Marker {
    public final FontPanelClickListener outer;

    public FontApplyCallback(FontPanelClickListener outer) {
        this.outer = outer;
    }

    public abstract void apply(TextOverlay overlay, FontItem item);
}
