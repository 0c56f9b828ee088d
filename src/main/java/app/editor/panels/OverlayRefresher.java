/*
 * Holds the font panel's views and the shared filter, so that one refresh call made after a filter
 * change brings each part of the panel in line with it. The categoryChanged array is a one-element
 * flag shared with whoever created this object.
 */
package app.editor.panels;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.fontpicker.FontFilter;
import app.font.FontItem;

/**
 * Rebuilds the open font panel from the filter: new list, empty state, add-fonts label and filter
 * bar, and marks the category as changed so the text tools list is refreshed on close.
 */
public class OverlayRefresher implements AnimCache.Refresher {
    public final AnimCache cache;
    /**
     * A one-element array, so the true written by refresh is seen through every reference to the
     * same array.
     */
    public final boolean[] categoryChanged;
    public final RecyclerView list;
    public final FontFilter filters;
    public final View addFontsLabel;
    public final FrameLayout emptyContainer;
    public final AppCompatActivity activity;
    public final View filterBar;
    public final TextView languageLabel;

    public OverlayRefresher(AnimCache cache, boolean[] categoryChanged, RecyclerView list, FontFilter filters,
                            View addFontsLabel, FrameLayout emptyContainer, AppCompatActivity activity,
                            View filterBar, TextView languageLabel) {
        this.cache = cache;
        this.categoryChanged = categoryChanged;
        this.list = list;
        this.filters = filters;
        this.addFontsLabel = addFontsLabel;
        this.emptyContainer = emptyContainer;
        this.activity = activity;
        this.filterBar = filterBar;
        this.languageLabel = languageLabel;
    }

    @Override
    public void refresh() {
        categoryChanged[0] = true;
        List<FontItem> fonts = filters.getFilteredFonts();
        // The adapter may not exist yet; the list position, placeholder and labels below are
        // updated either way.
        if (cache.adapter != null) {
            cache.adapter.clearSelection();
            cache.adapter.setItems(fonts);
        }
        // The old scroll position belongs to the previous list, so the new one starts at the top.
        list.scrollToPosition(0);
        // The placeholder is removed on each refresh and re-added only when nothing matches, so at
        // most one is shown; its action clears the filters and calls back into this refresher.
        emptyContainer.removeAllViews();
        if (fonts.isEmpty()) {
            emptyContainer.addView(AnimCache.createEmptyView(activity, filters,
                    () -> AnimCache.clearFilters(filters, this)));
        }
        addFontsLabel.setVisibility(filters.isCustom() ? View.VISIBLE : View.GONE);
        // Only the first source font is checked; a null or empty source list hides the bar.
        boolean google = filters.sourceFonts != null && !filters.sourceFonts.isEmpty() && filters.sourceFonts.get(0).isGoogle();
        filterBar.setVisibility(google ? View.VISIBLE : View.GONE);
        // With no filter type the language label is unselected; otherwise its state is left as it
        // was.
        if (filters.filterType == null) {
            languageLabel.setSelected(false);
        }
    }
}
