/*
 * Wraps a font filter together with a category so that setting the filter's sort type can be
 * handed off as a Callable and run at a later point.
 */
package app.editor.panels;

import app.fontpicker.FontCategory;
import app.fontpicker.FontFilter;

import java.util.concurrent.Callable;

// Passes the category to the filter; returns null.
public final class DeferredSaveTask implements Callable {
    private final FontFilter store;
    private final FontCategory item;

    public DeferredSaveTask(FontFilter fontFilter, FontCategory fontType) {
        this.store = fontFilter;
        this.item = fontType;
    }

    @Override
    public final Object call() {
        this.store.setSortType(this.item);
        return null;
    }
}
