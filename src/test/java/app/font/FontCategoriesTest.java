/*
 * Tests how FontUtils.getFontsForCategory builds categories from a stored web font list and the
 * assets' name lists, and how FontFilter narrows ALL by style. It also covers which web list
 * replies GoogleFontsManager.isValidResponse accepts, and how FavoritesStore saves and reloads
 * favourites. webList writes JSON in the web fonts API's shape, with the named families first and
 * filler fonts after them; names() reduces results to font names so lists compare directly.
 */
package app.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.core.CacheManager;
import app.fontpicker.FontCategory;
import app.fontpicker.FontFilter;
import app.storage.StoragePaths;
import app.util.FileUtils;
import testing.AppTest;
import testing.WebFonts;

/** Font categories from the stored web list and the assets' name lists, filters and favourites. */
@RunWith(RobolectricTestRunner.class)
public class FontCategoriesTest extends AppTest {

    @Before
    public void freshFontState() {
        WebFonts.resetAppState();
    }

    /** A web font list in the API's form: the given families (family:category), then "Sample N" up to count. */
    static String webList(int count, String... families) throws Exception {
        // Each item carries a family, a category, a single "latin" subset and a regular file URL
        // on localhost indexed by position.
        JSONArray items = new JSONArray();
        for (int i = 0; i < count; i++) {
            // "Pacifico:handwriting" splits into family and category. Past the named families,
            // position 4 becomes "Sample 4" in sans-serif.
            String[] f = i < families.length ? families[i].split(":") : new String[]{"Sample " + i, "sans-serif"};
            items.put(new JSONObject().put("family", f[0]).put("category", f[1])
                    .put("subsets", new JSONArray().put("latin"))
                    .put("files", new JSONObject().put("regular", "http://localhost/" + i + ".ttf")));
        }
        return new JSONObject().put("items", items).toString();
    }

    static List<String> names(List<FontItem> fonts) {
        List<String> names = new ArrayList<>();
        for (FontItem f : fonts) {
            names.add(f.fontName);
        }
        return names;
    }

    @Test
    public void categoriesComeFromTheStoredWebListInTheOrderOfTheAssetLists() throws Exception {
        // Writes 501 entries, the smallest size isValidResponse accepts, so the stored list is
        // used.
        FileUtils.writeString(new File(StoragePaths.getSystemPath()),
                webList(501, "Pacifico:handwriting", "Roboto:sans-serif", "Lobster:display", "Montserrat:sans-serif"));

        // The order Montserrat, Lobster, Pacifico, Roboto differs from the JSON order, so the
        // trending order comes from the asset list, not from the web list.
        assertEquals(List.of("Montserrat", "Lobster", "Pacifico", "Roboto"), names(FontUtils.getFontsForCategory(FontCategory.TRENDING)));
        List<FontItem> premium = FontUtils.getFontsForCategory(FontCategory.PREMIUM);
        assertEquals(List.of("Lobster", "Pacifico"), names(premium));
        assertTrue(premium.get(0).premium);
        assertFalse(FontUtils.getFontsForCategory(FontCategory.POPULAR).get(0).premium);
        // Every one of the 501 web entries has the latin subset, so all appear in ALL_LANG_LATIN.
        assertEquals(501, FontUtils.getFontsForCategory(FontCategory.ALL_LANG_LATIN).size());

        // Under ALL, turning off every style but handwriting leaves the handwriting fonts.
        FontFilter filter = new FontFilter();
        filter.setSortType(FontCategory.ALL);
        // Enables only the style whose name is "handwriting" and disables all the others.
        for (int i = 0; i < filter.categoryEnabled.length; i++) {
            filter.categoryEnabled[i] = FontFilter.categoryNames.get(i).equals("handwriting");
        }
        // Pacifico is the only handwriting family; the fillers are all sans-serif.
        assertEquals(List.of("Pacifico"), names(filter.getFilteredFonts()));
    }

    @Test
    public void aWebListOfFiveHundredFontsOrAnErrorReplyIsNotKept() throws Exception {
        // Exactly 500 entries is rejected while 501 is accepted, and an API error object is
        // rejected too.
        assertTrue(GoogleFontsManager.isValidResponse(webList(501)));
        assertFalse(GoogleFontsManager.isValidResponse(webList(500)));
        assertFalse(GoogleFontsManager.isValidResponse("{\"error\":{\"errors\":[{\"reason\":\"keyInvalid\"}]}}"));
    }

    @Test
    public void favouritesAreKeptAndAFavouriteUserFontWhoseFileIsGoneIsDropped() throws Exception {
        // Kept.ttf is a real file in the fonts folder; goneFont is a copy that points at Gone.ttf,
        // which is never created.
        File kept = new File(StoragePaths.getFontsDir(), "Kept.ttf");
        Files.copy(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").toPath(), kept.toPath());
        FontItem keptFont = new FontItem();
        keptFont.category = "user_fonts";
        keptFont.filePath = kept.getPath();
        FontItem goneFont = keptFont.copy();
        goneFont.filePath = new File(StoragePaths.getFontsDir(), "Gone.ttf").getPath();
        // Puts a built-in font, an existing user font and a missing user font into favourites,
        // then saves them to preferences.
        FavoritesStore.getFavorites().add(FontRegistry.allFonts[3]);
        FavoritesStore.getFavorites().add(keptFont);
        FavoritesStore.getFavorites().add(goneFont);
        FavoritesStore.saveFavorites();

        // Clearing the in-memory list forces the next read to load from the saved preferences.
        FavoritesStore.favorites = null;
        List<FontItem> favourites = FontUtils.getFontsForCategory(FontCategory.FAVORITES);
        // The missing file's favourite is dropped from the list and from the saved preference
        // string. The existing user font also shows up under CUSTOM.
        assertEquals(List.of(FontRegistry.allFonts[3], keptFont), favourites);
        assertFalse(CacheManager.getFontFavoritesPrefs().getString("favorites", "").contains("Gone.ttf"));
        assertEquals(List.of(keptFont), FontUtils.getFontsForCategory(FontCategory.CUSTOM));
    }
}
