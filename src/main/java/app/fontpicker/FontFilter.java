/*
 * Holds the font list for one sort category and narrows it by a filter category and by
 * per-subcategory toggles. setSortType loads a fresh source list and resets all filtering,
 * setFilterType derives filteredFonts from that list, and getFilteredFonts applies the toggles to
 * whichever list is current. categoryEnabled is indexed in step with the static categoryNames
 * list.
 */
package app.fontpicker;

import app.font.FontItem;
import app.font.FontUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FontFilter {
    public boolean[] categoryEnabled;
    public FontCategory filterType;
    public List<FontItem> filteredFonts;
    public List<FontItem> sourceFonts;
    /**
     * The static block below runs after this initializer, so the list holds its five keys before
     * any instance is built.
     */
    public static List<String> categoryNames = new ArrayList<>();
    public FontCategory sortType = FontCategory.STANDARD;

    public FontFilter() {
        // One toggle per category name, all on, so a new filter hides nothing.
        categoryEnabled = new boolean[categoryNames.size()];
        Arrays.fill(categoryEnabled, true);
    }

    public List<FontItem> getFilteredFonts() {
        List<FontItem> fontList = sourceFonts;
        if (fontList == null) return Collections.emptyList();
        // Once setFilterType has set filteredFonts, it takes precedence over the source list.
        if (filteredFonts != null) fontList = filteredFonts;

        if (categoryEnabled == null) return fontList;
        if (categoryEnabled.length > categoryNames.size()) return fontList;

        List<String> enabledCategories = new ArrayList<>();
        for (int i = 0; i < categoryEnabled.length; i++) {
            if (categoryEnabled[i]) {
                enabledCategories.add(categoryNames.get(i));
            }
        }

        // With every toggle on, the list is returned as is; with all off, the result is empty.
        // Turning off only index 1 keeps fonts whose lowercased subcategory equals one of the
        // other four keys.
        if (enabledCategories.size() == categoryEnabled.length) return fontList;

        List<FontItem> filteredFonts = new ArrayList<>();
        for (FontItem font : fontList) {
            String fontCategory = font.subcategory;
            if (fontCategory != null && enabledCategories.contains(fontCategory.toLowerCase())) {
                filteredFonts.add(font);
            }
        }
        return filteredFonts;
    }

    public void setSortType(FontCategory sortType) {
        List<FontItem> fonts = FontUtils.getFontsForCategory(sortType);
        this.sortType = sortType;
        // Changing the sort clears the filter category and turns every toggle back on, so an
        // earlier filter never applies to the new list.
        Arrays.fill(categoryEnabled, true);
        this.filterType = null;
        this.filteredFonts = null;
        this.sourceFonts = fonts;
    }

    public void setFilterType(FontCategory sortType) {
        if (!sortType.isFilter) return;

        this.filterType = sortType;

        List<FontItem> filtered = new ArrayList<>();
        // Filtering applies only when the first source font is a Google font; otherwise, or with
        // no source fonts, filteredFonts becomes an empty list rather than null.
        if (this.sourceFonts != null && !this.sourceFonts.isEmpty()) {
            FontItem srcFont = this.sourceFonts.get(0);
            if (srcFont.isGoogle()) {
                List<FontItem> filterFonts = new ArrayList<>(FontUtils.getFontsForCategory(this.filterType));
                if (this.sortType != FontCategory.ALL) {
                    for (FontItem font : this.sourceFonts) {
                        // Each match is removed from the copy, so the result keeps source order
                        // and a font listed twice in the source is added once.
                        int index = filterFonts.indexOf(font);
                        if (index >= 0) filtered.add(filterFonts.remove(index));
                    }
                } else {
                    filtered = filterFonts;
                }
            }
        }
        this.filteredFonts = filtered;
    }

    public boolean isStandardSort() {
        return sortType == FontCategory.ALL
                || sortType == FontCategory.TRENDING
                || sortType == FontCategory.NEW
                || sortType == FontCategory.POPULAR
                || sortType == FontCategory.PREMIUM;
    }

    public boolean isCustom() {
        return sortType == FontCategory.CUSTOM;
    }

    static {
        categoryNames.add(FontCategory.ALL_CAT_HANDWRITING.key);
        categoryNames.add(FontCategory.ALL_CAT_MONOSPACE.key);
        categoryNames.add(FontCategory.ALL_CAT_DISPLAY.key);
        categoryNames.add(FontCategory.ALL_CAT_SERIF.key);
        categoryNames.add(FontCategory.ALL_CAT_SANS_SERIF.key);
    }
}
