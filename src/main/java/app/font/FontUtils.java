/*
 * Resolves font entries into Android typefaces and builds the font lists shown for each picker
 * category. getTypeface fills a shared map, guarded by the class lock, so repeat requests reuse
 * one Typeface; removeFont evicts from that map under the same lock before resetting texts and
 * deleting the file. Category lists come from built-in assets, font files in the fonts folder,
 * favorites, or the stored Google font list, which getGoogleFonts loads from disk and keeps in
 * cachedGoogleFonts. Curated Google lists are picked by name lists read from encoded asset files
 * through readStringList and filterFontsByNames.
 */
package app.font;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.Toast;

import com.velvavo.videoeditor.R;

import app.util.ErrorLog;
import app.util.FileUtils;
import app.util.ObjectUtils;
import app.core.BaseApplication;
import app.typeface.TypefaceCache;
import app.editor.overlay.OverlayManager;
import app.fontpicker.FontCategory;
import app.overlay.text.FontRange;
import app.overlay.text.Sticker;
import app.overlay.text.TextOverlay;
import app.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FontUtils {
    /**
     * Entries are written and evicted under the FontUtils.class lock, held by the synchronized
     * getTypeface and by the synchronized block in removeFont; keys are copies made by
     * FontItem.copy().
     */
    public static final HashMap<FontItem, Typeface> typefaceCache =
            new HashMap<>();

    /**
     * Stays null until a stored list parses to at least one font; a null or empty result is not
     * kept, so the next getGoogleFonts call reads the disk again.
     */
    public static List<FontItem> cachedGoogleFonts = null;

    ///////////////////////////////////////////////////////////////////////////
    // Returns the Typeface of a font, and caches the result to accelerate
    // repetitive requests
    ///////////////////////////////////////////////////////////////////////////

    public static synchronized Typeface getTypeface(FontItem font) {
        // A null font yields null, not the default typeface.
        if (font == null)
            return null;

        // Check if the typeface is in the cache
        if (!typefaceCache.containsKey(font)) {
            Typeface typeface = null;
            // Load the typeface depending on where the font is located.
            if (font.isUser() || font.isExtra()) {
                // User and extra fonts load from a file path; a missing or unreadable file is
                // logged with its existence and size and leaves typeface null for the fallback
                // below.
                try {
                    typeface = Typeface.createFromFile(font.filePath);
                } catch (Exception e) {
                    ErrorLog.logError("FontUtils.getTypeFace() file exists: " +
                            (font.filePath != null ? new File(font.filePath).exists() : "null") +
                            " length: " + (font.filePath != null ? new File(font.filePath).length() : "null"), e);
                }
            }
            else if (font.isAsset() && !"default".equals(font.filePath)) {
                // An asset font whose path is "default" skips this branch instead of being opened
                // from the assets.
                typeface = Typeface.createFromAsset(BaseApplication.appContext.getAssets(),
                        font.filePath);
            }
            // Load font types for Google fonts.
            else if (font.isGoogle()) {

                // Google fonts are first looked up by name in the shared TypefaceCache; a hit is
                // returned at once and is not copied into typefaceCache.
                TypefaceCache cache = TypefaceCache.INSTANCE;
                typeface = cache.lruCache.get(font.fontName);
                if (typeface != null) {
                    return typeface;
                }


                // Load the font file from disk if a path is set.
                if (!ObjectUtils.isEmpty(font.filePath)) {
                    try {
                        typeface = Typeface.createFromFile(font.filePath);
                    } catch (Exception e) {
                        ErrorLog.logError("FontUtils.getTypeFace() - project gfont file exists: " +
                                (font.filePath != null ? new File(font.filePath).exists() : "null"), e);
                    }
                }
                // Fall back to the default typeface if the file could not be loaded.
                if (typeface == null || typeface == Typeface.DEFAULT) {
                    // Returning here rather than caching means a Google font whose file cannot be
                    // loaded yet is tried again on the next call.
                    return Typeface.DEFAULT;
                }
            } else {
                typeface = Typeface.DEFAULT;
            }
            // A user font that failed to load returns the default without caching, so a later call
            // reads the file again; any other failed font has the default cached under its key.
            if (typeface == null) {
                if (font.isUser()) {
                    return Typeface.DEFAULT;
                } else {
                    typeface = Typeface.DEFAULT;
                }
            }
            // The entry is stored under a copy while the lookup below uses the caller's font, so
            // the two must compare equal for this and later calls to hit.
            typefaceCache.put(font.copy(), typeface);
        }
        return typefaceCache.get(font);
    }

    // Returns copies of the built-in asset fonts.
    public static List<FontItem> getBuiltinFonts() {
        // Each FontRegistry entry is rebuilt through createAssetFont from its path and name, in
        // the registry's order.
        ArrayList<FontItem> infos = new ArrayList<>();
        for (FontItem assetInfo : FontRegistry.allFonts) {
            infos.add(FontItem.createAssetFont(assetInfo.filePath, assetInfo.fontName));
        }
        return infos;
    }

    public static List<FontItem> getFontsForCategory(FontCategory category) {
        // Categories are chosen by ordinal position; ordinal 3 and every ordinal above 8 fall to
        // the default branch, which serves per-language subsets.
        switch (category.ordinal()) {
            // Built-in fonts
            case 0:
                return getBuiltinFonts();
            // Fonts the user added to the fonts folder
            case 1: {
                List<FontItem> result = new ArrayList<>();
                List<String> paths = new ArrayList<>();

                try {
                    File filesPaths = StoragePaths.getFontsDir();
                    File[] files = filesPaths.listFiles();
                    // A missing or unreadable fonts folder makes listFiles return null, which
                    // gives an empty list.
                    if (files == null) {
                        return result;
                    }
                    // Sorting by modification time puts the most recently added or changed font
                    // files first.
                    Arrays.sort(files, new FileDateComparator());


                    for (File cur : files) {
                        // The extension check ignores case, so "Title.TTF" is accepted; the file
                        // must also load as a Typeface before its path is kept.
                        String curFilename = cur.getName().toLowerCase();
                        if (curFilename.endsWith(".ttf")
                                || curFilename.endsWith(".otf")) {
                            Typeface font = null;
                            try {
                                font = Typeface.createFromFile(cur);
                            } catch (Exception e) {
                                ErrorLog.logError("Filename: " + cur.getName() + " Files count: " + files.length + " file exists: " + cur.exists(), e);
                            }
                            if (font != null) {
                                paths.add(cur.getAbsolutePath());
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any other failure while scanning is logged, and items are still built for
                    // the paths collected before it.
                    ErrorLog.logError(null, e);
                }

                // Each item gets only the user-fonts category and the absolute path; no font name
                // is set here.
                for (int i = 0; i < paths.size(); i++) {
                    String path = paths.get(i);
                    FontItem font = new FontItem();
                    font.category = "user_fonts";
                    font.filePath = path;
                    result.add(font);
                }
                return result;
            }
            // Favorite fonts
            case 2:
                return FavoritesStore.getFavorites();

            // All Google fonts
            case 4:
                return getGoogleFonts();

            // The trending, new, popular and premium lists keep only the Google fonts whose names
            // appear in the matching encoded asset list, in that list's order.
            case 5:
                return filterFontsByNames(getGoogleFonts(), "trend.png");

            case 6:
                return filterFontsByNames(getGoogleFonts(), "new.png");

            case 7:
                return filterFontsByNames(getGoogleFonts(), "pop.png");

            case 8:
                return filterFontsByNames(getGoogleFonts(), "prem.png");

            default:
                if (category.hasSubset) {
                    // Called for its effect: the first successful load of the stored list fills
                    // GoogleFontsManager.fontsBySubset through parseFonts.
                    getGoogleFonts();
                    // If cachedGoogleFonts was already set, no parse ran above, so an empty map
                    // triggers one direct parse to fill the groups.
                    if (GoogleFontsManager.fontsBySubset.isEmpty()) {
                        GoogleFontsManager.loadCachedFonts();
                    }

                    List<FontItem> fonts = GoogleFontsManager.fontsBySubset.get(category.subset);
                    if (fonts != null) {
                        // The list held in the map is returned itself, so changes made by the
                        // caller show up in later calls.
                        return fonts;
                    }
                }
                // A category without a subset, or a subset with no fonts, gives an immutable empty
                // list.
                return Collections.emptyList();
        }
    }

    // Reads an XOR-encoded JSON array of strings from the assets.
    public static List<String> readStringList(String fileName) {
        // A missing or empty asset leaves json null and the method returns an empty list.
        String json = GoogleFontsManager.readAssetText(fileName);
        if (!TextUtils.isEmpty(json)) {
            char [] xorTable = new char[] { '0', '0', '0', '0', '0', '0' };
            StringBuilder stringBuilder = new StringBuilder();
            // Each character is XORed with the table entry at its index modulo the table length,
            // e.g. index 7 uses entry 1 of the six.
            for (int i = 0; i < json.length(); i++) {
                int xorVal = i % xorTable.length;
                stringBuilder.append((char) ((int) json.charAt(i) ^ (int) xorTable[xorVal]));
            }
            json = stringBuilder.toString();
        } else {
            json = null;
        }

        ArrayList<String> gTrendFonts = new ArrayList<>();
        try {
            if (json != null) {
                // A malformed array is reported and gives an empty list, since the JSONArray
                // constructor throws before any entry is added.
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    // Entries are read as text with an empty-string fallback, and
                    // filterFontsByNames skips empty names.
                    gTrendFonts.add(array.optString(i, ""));
                }
            }
        } catch (JSONException e) {
            OverlayManager.reportError(e);

        }

        return gTrendFonts;
    }

    public static List<FontItem> filterFontsByNames(List<FontItem> fonts, String fontFile) {
        // A null font list gives an empty list without reading the asset.
        if (fonts == null)
            return Collections.emptyList();

        List<String> names = readStringList(fontFile);

        if (!ObjectUtils.isEmpty(names)) {
            ArrayList<FontItem> result = new ArrayList<>();
            // Output follows the name list's order and takes the first font with each name, e.g.
            // names [B, A] over fonts [A, B] give [B, A]; a name listed twice adds its font twice.
            for (String name : names) {
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                for (FontItem font : fonts) {
                    if (name.equals(font.fontName)) {
                        result.add(font);
                        break;
                    }
                }
            }
            return result;
        }
        // An empty or unreadable name list gives an empty result, not the unfiltered list.
        return Collections.emptyList();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Removes a font, resets the texts that use it and deletes its file
    ///////////////////////////////////////////////////////////////////////////

    public static void removeFont(FontItem font, ArrayList<Sticker> stickers) {
        Context context = BaseApplication.appContext;
        // Evicting under the class lock keeps this step in line with getTypeface, which holds the
        // same lock while it reads and fills the map.
        synchronized (FontUtils.class) {
            typefaceCache.remove(font);
        }
        FavoritesStore.removeFavorite(font);

        // Reset all text that use the font.
        for (Sticker sticker : stickers) {
            if (sticker instanceof TextOverlay) {
                TextOverlay text = (TextOverlay) sticker;
                for (FontRange range : text.state.fontInfo.ranges) {
                    if (font.equals(range.fontInfo)) {
                        // Every text range set to this font is switched to
                        // FontRegistry.defaultFont over the same start and end, so no text still
                        // refers to the removed font.
                        text.setFontRange(FontRegistry.defaultFont,
                                range.start,
                                range.end);
                    }
                }
            }
        }

        // Delete the file.
        new File(font.filePath).delete();
    }

    public static void copyFontFile(File fontPath) {
        // The copy keeps the source file's name inside the fonts folder, which the user-fonts
        // category scans.
        FileUtils.copyFile(fontPath,
                new File(StoragePaths.getFontsDir(), fontPath.getName()));
    }

    public static List<FontItem> getGoogleFonts() {
        // A null or empty load leaves cachedGoogleFonts null, so this returns null and later calls
        // read the disk again.
        if (cachedGoogleFonts == null) {
            List<FontItem> gFonts = GoogleFontsManager.loadCachedFonts();
            if (!ObjectUtils.isEmpty(gFonts)) {
                cachedGoogleFonts = gFonts;
            }
        }
        return cachedGoogleFonts;
    }

    /**
     * Tells the user that fonts from the web need a connection.
     */
    public static void showNoNetworkMessage(Activity activity) {
        Toast.makeText(activity, R.string.gen_no_internet, Toast.LENGTH_SHORT).show();
    }
}
