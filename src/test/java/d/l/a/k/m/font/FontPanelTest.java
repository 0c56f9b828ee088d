package d.l.a.k.m.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavo.project.MediaData;
import com.velvavo.transcoder.CropParams;
import com.velvavo.transcoder.TrimParams;
import com.velvavo.videoeditor.EditorActivity;
import com.velvavo.videoeditor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import app.core.CacheManager;
import app.editor.ProjectEditor;
import app.geometry.ElementTransform;
import app.editor.overlay.OverlayManager;
import app.editor.panels.TrialChecker;
import app.fontpicker.FontCategory;
import app.fontpicker.FontFilter;
import app.overlay.text.TextOverlay;
import app.overlay.text.TextOverlayStyle;
import app.storage.StoragePaths;
import app.typeface.TypefaceCache;
import testing.AppTest;
import testing.Device;
import testing.WebFonts;

/** The font list of the text tools: categories, applying a font, premium fonts, web fonts. */
@RunWith(RobolectricTestRunner.class)
public class FontPanelTest extends AppTest {

    WebFonts web;

    @Before
    public void freshFontState() {
        WebFonts.resetAppState();
    }

    @After
    public void stopServer() {
        if (web != null) {
            web.stop();
        }
    }

    /** Opens the editor on a video and makes a text "Hello" on its overlay layer; returns the editor's overlay host. */
    static ProjectEditor openEditorWithText(TextOverlay[] text) throws Exception {
        Device.grantStorage();
        File file = Device.mediaFile("beach.mp4", 1024);
        MediaData media = new MediaData(Uri.fromFile(file).toString(), 12_000, new TrimParams(0, 12_000), new CropParams());
        media.setWidth(1280);
        media.setHeight(720);
        media.setMimeType("video/mp4");
        ArrayList<MediaData> list = new ArrayList<>();
        list.add(media);
        Intent intent = new Intent(Device.app(), EditorActivity.class);
        intent.putExtra("source", "recents");
        intent.putParcelableArrayListExtra("media_data", list);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        Device.waitFor(() -> true);
        ProjectEditor host = editor.timelineHost;
        OverlayManager model = host.editorModel;
        ElementTransform transform = new ElementTransform(model.cameraState);
        TextOverlay overlay = new TextOverlay("Hello", transform, new TextOverlayStyle());
        transform.element = overlay;
        text[0] = overlay;
        return host;
    }

    /**
     * The compact font list of the text tools' format tool (TextToolsPanel.showToolView): the
     * category's fonts, a chosen font applied to the whole text.
     */
    static RecyclerView fontList(ProjectEditor host, FontCategory category, TextOverlay text) {
        FontFilter filter = new FontFilter();
        filter.setSortType(category);
        FontListAdapter adapter = new FontListAdapter(host, false, null);
        adapter.setItems(filter.getFilteredFonts());
        adapter.listener = (position, action, args) -> text.setFontRange(adapter.getItem(position), 0, text.text.length());
        RecyclerView list = new RecyclerView(host.activity);
        list.setLayoutManager(new LinearLayoutManager(host.activity));
        list.setAdapter(adapter);
        ((ViewGroup) host.activity.findViewById(android.R.id.content)).addView(list);
        layout(list);
        return list;
    }

    static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
    }

    static FontListAdapter.FontViewHolder row(RecyclerView list, String fontName) {
        FontListAdapter adapter = (FontListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (fontName.equals(adapter.getItem(i).fontName)) {
                list.scrollToPosition(i);
                layout(list);
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                assertNotNull("row of " + fontName + " is laid out", holder);
                return (FontListAdapter.FontViewHolder) holder;
            }
        }
        throw new AssertionError(fontName + " is not in the list");
    }

    static FontItem fontOf(TextOverlay text) {
        return text.state.fontInfo.uniformFontInfo(0, text.text.length());
    }

    @Test
    public void theBuiltInFontsAreListedAndAFreeFontAppliesToTheText() throws Exception {
        TextOverlay[] text = new TextOverlay[1];
        RecyclerView list = fontList(openEditorWithText(text), FontCategory.STANDARD, text[0]);
        assertEquals(FontRegistry.allFonts.length, list.getAdapter().getItemCount());

        row(list, "Oswald").itemView.performClick();

        assertEquals("fonts/font_7.ttf", fontOf(text[0]).filePath);
        assertTrue(fontOf(text[0]).isAsset());
    }

    /** Waits until the row of a web font shows the font its file was downloaded for. */
    static FontListAdapter.FontViewHolder loadedRow(RecyclerView list, String fontName) {
        Device.waitFor(() -> row(list, fontName).fontText.getTypeface2() != null);
        return row(list, fontName);
    }

    @Test
    public void theWebListLoadsFromTheServerAndADownloadedFontAppliesToTheText() throws Exception {
        web = WebFonts.start("sans-serif/Montserrat", "display/Lobster", "handwriting/Pacifico");
        TextOverlay[] text = new TextOverlay[1];
        ProjectEditor host = openEditorWithText(text);
        Device.waitFor(() -> FontUtils.getGoogleFonts() != null);
        assertEquals(501, FontUtils.getGoogleFonts().size());

        RecyclerView list = fontList(host, FontCategory.TRENDING, text[0]);
        FontListAdapter adapter = (FontListAdapter) list.getAdapter();
        assertEquals("Montserrat", adapter.getItem(0).fontName);
        assertEquals("Lobster", adapter.getItem(1).fontName);
        loadedRow(list, "Montserrat").itemView.performClick();

        assertEquals("Montserrat", fontOf(text[0]).fontName);
        assertTrue(fontOf(text[0]).isGoogle());
        assertEquals(new File(web.folder, "sans-serif/Montserrat.ttf").length(),
                StoragePaths.getFontCacheFile("Montserrat").length());
        assertSame(FontUtils.getTypeface(adapter.getItem(0)), TypefaceCache.INSTANCE.lruCache.get("Montserrat"));
    }

    @Test
    public void aPremiumFontIsRefusedWithoutATrialAndTheAdUnlocksNothing() throws Exception {
        web = WebFonts.start("sans-serif/Montserrat", "display/Lobster");
        TextOverlay[] text = new TextOverlay[1];
        ProjectEditor host = openEditorWithText(text);
        Device.waitFor(() -> FontUtils.getGoogleFonts() != null);
        RecyclerView list = fontList(host, FontCategory.PREMIUM, text[0]);
        FontItem before = fontOf(text[0]);

        loadedRow(list, "Lobster").itemView.performClick();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(before, fontOf(text[0]));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.waitFor(() -> true);
        assertEquals("no ad loads, so the font stays locked", before, fontOf(text[0]));
        assertFalse(TrialChecker.isTrialActive());

        // With a trial running (the ad watched an hour ago) the same font applies.
        CacheManager.getAddTextPrefs().edit().putLong("pf_watch_date", System.currentTimeMillis() - 3_600_000L).commit();
        TrialChecker.trialState = -1;
        loadedRow(list, "Lobster").itemView.performClick();
        assertEquals("Lobster", fontOf(text[0]).fontName);
    }

    @Test
    public void aServerThatIsDownLeavesNoWebListAndDropsFontsItCannotServe() throws Exception {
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
        TextOverlay[] text = new TextOverlay[1];
        ProjectEditor host = openEditorWithText(text);
        Device.waitFor(() -> FontUtils.getGoogleFonts() != null);
        web.stop();
        RecyclerView list = fontList(host, FontCategory.TRENDING, text[0]);
        Device.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertFalse(StoragePaths.getFontCacheFile("Montserrat").exists());
    }
}
