package app.fontpicker;

/**
 * Font list categories. The first nine are sort types (where the fonts come from; FontUtils
 * picks the list by ordinal, so their order matters), ALL_LANG_* narrow Google fonts to one
 * script subset, and ALL_CAT_* are the Google font subcategories that can be switched off.
 */
public enum FontCategory {
    /** Built-in fonts (ordinal 0). */
    STANDARD("standard", null, null, null, false),
    /** Fonts the user added to the fonts folder (ordinal 1). */
    CUSTOM("custom", null, null, null, false),
    /** Favourite fonts (ordinal 2). */
    FAVORITES("favorites", null, null, null, false),
    /** Has no list of its own (ordinal 3). */
    OTHER("other", null, null, null, false),
    /** All Google fonts (ordinal 4). */
    ALL("all", null, null, null, false),
    TRENDING("trending", null, null, null, false),
    NEW("new", null, null, null, false),
    POPULAR("popular", null, null, null, false),
    PREMIUM("premium", null, null, null, false),
    ALL_LANG_LATIN("latin", null, "latin", "Abc", true),
    ALL_LANG_CYRILLIC("cyrillic", null, "cyrillic", "\u0410\u0431\u0432", true),
    ALL_LANG_GREEK("greek", null, "greek", "\u0391\u03b2\u03b3", true),
    ALL_LANG_ARABIC("arabic", null, "arabic", "\u0623\u0628\u062c", true),
    ALL_LANG_HEBREW("hebrew", null, "hebrew", "\u05d0\u05d1\u05d2", true),
    ALL_LANG_THAI("thai", null, "thai", "\u0e01\u0e02\u0e04", true),
    ALL_LANG_KOREAN("korean", null, "korean", "\uac00\ub098\ub2e4", true),
    ALL_LANG_JAPANESE("japanese", null, "japanese", "\u3042\u3044\u3046", true),
    ALL_LANG_HINDU("hindi", null, "devanagari", "\u0905\u0906\u0907", true),
    ALL_LANG_VIETNAMESE("vietnamese", null, "vietnamese", "\u0102\u00e2\u00ea", true),
    ALL_CAT_SERIF("serif", "serif", null, null, false),
    ALL_CAT_SANS_SERIF("sans_serif", "sans-serif", null, null, false),
    ALL_CAT_DISPLAY("display", "display", null, null, false),
    ALL_CAT_HANDWRITING("handwriting", "handwriting", null, null, false),
    ALL_CAT_MONOSPACE("monospace", "monospace", null, null, false);

    /** View tag of the option that picks this category. */
    public final String tag;
    /** Lower-case subcategory name of Google fonts (ALL_CAT_* only). */
    public final String key;
    /** Google fonts subset (ALL_LANG_* only). */
    public final String subset;
    public final boolean hasSubset;
    /** Preview text in this script (ALL_LANG_* only). */
    public final String sampleText;
    /** Whether the category can narrow a sort type (see FontFilter.setFilterType). */
    public final boolean isFilter;

    FontCategory(String tag, String key, String subset, String sampleText, boolean isFilter) {
        this.tag = tag;
        this.key = key;
        this.subset = subset;
        this.hasSubset = subset != null;
        this.sampleText = sampleText;
        this.isFilter = isFilter;
    }
}
