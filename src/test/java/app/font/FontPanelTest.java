/*
 * Drives the editor's text style panel through Robolectric. Each test adds the text "Hello", opens
 * the Format tool's font list, clicks rows and checks the font recorded on the text overlay. Web
 * font tests start a local WebFonts server and wait for FontUtils.getGoogleFonts to load before
 * use. They then show a category as the category panel would, and wait for a row's typeface to
 * load before clicking it. await() runs the main thread between polls so background results get
 * applied. After each test the editors are closed and any server is stopped.
 */
package app.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavo.videoeditor.EditorActivity;
import com.velvavo.videoeditor.EditorOpenTest;
import com.velvavo.videoeditor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

import app.core.CacheManager;
import app.editor.OverlayToolPanel;
import app.editor.TextOverlayJobTest;
import app.editor.overlay.TextTool;
import app.editor.panels.TextToolsPanel;
import app.editor.panels.TrialChecker;
import app.fontpicker.FontCategory;
import app.fontpicker.FontFilter;
import app.overlay.text.TextOverlay;
import app.storage.StoragePaths;
import app.typeface.TypefaceCache;
import testing.AppTest;
import testing.WebFonts;

/** The font list of the text tools: categories, applying a font, premium fonts, web fonts. */
@RunWith(RobolectricTestRunner.class)
public class FontPanelTest extends AppTest {

    /**
     * Local font server for the current test; it stays null in tests that don't start one, which
     * stopServer checks.
     */
    WebFonts web;

    @Before
    public void freshFontState() {
        WebFonts.resetAppState();
    }

    @After
    public void stopServer() {
        EditorOpenTest.closeEditors();
        if (web != null) {
            web.stop();
        }
    }

    /**
     * Opens the editor on a video, adds the text "Hello" with the text tool and opens Style ->
     * Format: returns the format tool's font list.
     */
    static RecyclerView formatFontList(EditorActivity editor) {
        // Adds the text, reaches the style panel through the overlay tool panel that holds the
        // timeline state, and opens the Format tool; its font_recycler is the list under test.
        TextOverlayJobTest.addText(editor, "Hello");
        TextToolsPanel style = ((OverlayToolPanel) editor.timelineHost.stateHolder).stylePanel;
        TextOverlayJobTest.openTool(editor, style, TextTool.FORMAT);
        return style.toolViews.get(TextTool.FORMAT).findViewById(R.id.font_recycler);
    }

    /**
     * Shows a category in the format tool's list as the category panel does when it closes
     * (DetachRestoreListener); that panel itself opens only past EditorUtils.isUnlocked().
     */
    static void showCategory(EditorActivity editor, RecyclerView list, FontCategory category) {
        // Mirrors the category panel's close: set the sort type on the style panel's filter, clear
        // the selection, load the filtered fonts, then settle so the rows bind.
        FontFilter filter = ((OverlayToolPanel) editor.timelineHost.stateHolder).stylePanel.fontCategories;
        filter.setSortType(category);
        FontListAdapter adapter = (FontListAdapter) list.getAdapter();
        adapter.clearSelection();
        adapter.setItems(filter.getFilteredFonts());
        TextOverlayJobTest.settle(editor);
    }

    static TextOverlay text(EditorActivity editor) {
        return editor.timelineHost.editorModel.getActiveTextOverlay();
    }

    /** Runs the editor's main thread until the condition holds, for work on other threads. */
    static void await(EditorActivity editor, BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms against a 10-second deadline, settling the editor between polls so
        // main-thread posts from background work run. The assertion fails once the deadline has
        // passed.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
            TextOverlayJobTest.settle(editor);
        }
    }

    /**
     * Finds the row by font name, then scrolls to it and settles; otherwise an off-screen position
     * has no bound holder and findViewHolderForAdapterPosition returns null. Throws an
     * AssertionError if no item has the name.
     */
    static FontListAdapter.FontViewHolder row(EditorActivity editor, RecyclerView list, String fontName) {
        FontListAdapter adapter = (FontListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (fontName.equals(adapter.getItem(i).fontName)) {
                list.scrollToPosition(i);
                TextOverlayJobTest.settle(editor);
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                assertNotNull("row of " + fontName + " is laid out", holder);
                return (FontListAdapter.FontViewHolder) holder;
            }
        }
        throw new AssertionError(fontName + " is not in the list");
    }

    static FontItem fontOf(TextOverlay text) {
        // Asks for one font over the whole text, from 0 to its length.
        return text.state.fontInfo.uniformFontInfo(0, text.text.length());
    }

    @Test
    public void theBuiltInFontsAreListedAndAFreeFontAppliesToTheText() throws Exception {
        EditorActivity editor = TextOverlayJobTest.openEditor();
        RecyclerView list = formatFontList(editor);
        assertEquals("Hello", text(editor).text);
        // Without a web list, the format list shows exactly the built-in fonts.
        assertEquals(FontRegistry.allFonts.length, list.getAdapter().getItemCount());

        row(editor, list, "Oswald").itemView.performClick();
        TextOverlayJobTest.settle(editor);

        // Clicking Oswald records its asset path, fonts/font_7.ttf, on the text.
        assertEquals("fonts/font_7.ttf", fontOf(text(editor)).filePath);
        assertTrue(fontOf(text(editor)).isAsset());
    }

    /** Waits until the row of a web font shows the font its file was downloaded for. */
    static FontListAdapter.FontViewHolder loadedRow(EditorActivity editor, RecyclerView list, String fontName) throws Exception {
        // Looks the row up again on each poll, since scrolling or rebinding can swap the holder; a
        // non-null getTypeface2() means the downloaded file has been loaded.
        await(editor, () -> row(editor, list, fontName).fontText.getTypeface2() != null);
        return row(editor, list, fontName);
    }

    @Test
    public void theWebListLoadsFromTheServerAndADownloadedFontAppliesToTheText() throws Exception {
        // Serves three fonts, each named category/family.
        web = WebFonts.start("sans-serif/Montserrat", "display/Lobster", "handwriting/Pacifico");
        EditorActivity editor = TextOverlayJobTest.openEditor();
        await(editor, () -> FontUtils.getGoogleFonts() != null);
        // The server's list holds 501 entries, the size that passes isValidResponse.
        assertEquals(501, FontUtils.getGoogleFonts().size());

        RecyclerView list = formatFontList(editor);
        showCategory(editor, list, FontCategory.TRENDING);
        FontListAdapter adapter = (FontListAdapter) list.getAdapter();
        assertEquals("Montserrat", adapter.getItem(0).fontName);
        assertEquals("Lobster", adapter.getItem(1).fontName);
        loadedRow(editor, list, "Montserrat").itemView.performClick();
        TextOverlayJobTest.settle(editor);

        assertEquals("Montserrat", fontOf(text(editor)).fontName);
        assertTrue(fontOf(text(editor)).isGoogle());
        // The cached file has the same length as the file the server sent.
        assertEquals(new File(web.folder, "sans-serif/Montserrat.ttf").length(),
                StoragePaths.getFontCacheFile("Montserrat").length());
        // The typeface returned for the item is the same instance held in the LRU cache under the
        // font's name.
        assertSame(FontUtils.getTypeface(adapter.getItem(0)), TypefaceCache.INSTANCE.lruCache.get("Montserrat"));
    }

    /** Offline, a web font downloaded before loads again from its file. */
    @Test
    public void aDownloadedWebFontLoadsFromItsFileOffline() throws Exception {
        web = WebFonts.start("sans-serif/Montserrat", "display/Lobster");
        EditorActivity editor = TextOverlayJobTest.openEditor();
        await(editor, () -> FontUtils.getGoogleFonts() != null);
        RecyclerView list = formatFontList(editor);
        showCategory(editor, list, FontCategory.TRENDING);
        loadedRow(editor, list, "Montserrat");

        // Stops the server, removes the active network and empties the typeface cache. Rebinding
        // then forces the row to load Montserrat again, and the only source left is the cached
        // file.
        web.stop();
        shadowOf((ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TypefaceCache.INSTANCE.lruCache.evictAll();
        list.getAdapter().notifyDataSetChanged();
        TextOverlayJobTest.settle(editor);
        assertNotNull(loadedRow(editor, list, "Montserrat").fontText.getTypeface2());
    }

    @Test
    public void aPremiumFontIsRefusedWithoutATrialAndTheAdUnlocksNothing() throws Exception {
        web = WebFonts.start("sans-serif/Montserrat", "display/Lobster");
        EditorActivity editor = TextOverlayJobTest.openEditor();
        await(editor, () -> FontUtils.getGoogleFonts() != null);
        RecyclerView list = formatFontList(editor);
        showCategory(editor, list, FontCategory.PREMIUM);
        FontItem before = fontOf(text(editor));

        loadedRow(editor, list, "Lobster").itemView.performClick();
        // The click on a premium font shows an offer dialog instead of applying the font.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(before, fontOf(text(editor)));
        // Pressing the positive button asks for an ad. None loads in the test, so the font stays
        // the same and no trial starts.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TextOverlayJobTest.settle(editor);
        assertEquals("no ad loads, so the font stays locked", before, fontOf(text(editor)));
        assertFalse(TrialChecker.isTrialActive());

        // With a trial running (the ad watched an hour ago) the same font applies.
        CacheManager.getAddTextPrefs().edit().putLong("pf_watch_date", System.currentTimeMillis() - 3_600_000L).commit();
        TrialChecker.trialState = -1;
        loadedRow(editor, list, "Lobster").itemView.performClick();
        TextOverlayJobTest.settle(editor);
        assertEquals("Lobster", fontOf(text(editor)).fontName);
    }

    @Test
    public void aServerThatIsDownLeavesNoWebListAndDropsFontsItCannotServe() throws Exception {
        // The server is stopped before downloadFontList runs, so no list file is written,
        // getGoogleFonts stays null and ALL has nothing to show.
        web = WebFonts.start("sans-serif/Montserrat");
        web.stop();
        GoogleFontsManager.downloadFontList();
        assertFalse(new File(StoragePaths.getSystemPath()).exists());
        assertNull(FontUtils.getGoogleFonts());
        FontFilter all = new FontFilter();
        all.setSortType(FontCategory.ALL);
        assertTrue(all.getFilteredFonts().isEmpty());

        // The list came while the server was up; the font file does not come once it is down.
        web = WebFonts.start("sans-serif/Montserrat", "display/Lobster");
        EditorActivity editor = TextOverlayJobTest.openEditor();
        await(editor, () -> FontUtils.getGoogleFonts() != null);
        web.stop();
        RecyclerView list = formatFontList(editor);
        showCategory(editor, list, FontCategory.TRENDING);
        await(editor, () -> list.getAdapter().getItemCount() == 0);
        assertFalse(StoragePaths.getFontCacheFile("Montserrat").exists());
    }
}
