/*
 * Item listener that only keeps a reference to its owning font list adapter.
 */
package app.font;

import app.editor.panels.IndexedItem;

public class OwnerHolder implements IndexedItem.ItemListener {
    public final FontListAdapter owner;

    public OwnerHolder(FontListAdapter owner) {
        this.owner = owner;
    }
}
