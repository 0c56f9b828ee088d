/*
 * Supplies the editor helpers that the other job tests reuse, and uses them to test the text tool:
 * adding, styling, animating and undoing texts, the style panel's visibility, textures, and an
 * empty entry. openEditor opens the activity on one fake clip. Every UI action is followed by
 * settle, which runs the main looper and lays out the window, so posted work is done and list rows
 * exist before anything is asserted. Rows are tapped through the adapter's listener rather than
 * their views, and tools are reached through openTool or openStyleTool, which leaves the panel in
 * the state a user would reach.
 */
package app.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.solsavex.addtext.ui.editor.TexturePreview;
import com.velvavo.project.MediaData;
import com.velvavo.transcoder.CropParams;
import com.velvavo.transcoder.TrimParams;
import com.velvavo.videoeditor.EditorActivity;
import com.velvavo.videoeditor.EditorOpenTest;
import com.velvavo.videoeditor.R;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import app.editor.overlay.OverlayManager;
import app.editor.panels.ColorListAdapter;
import app.editor.panels.TextToolsPanel;
import app.editor.overlay.TextTool;
import app.overlay.text.TextOverlay;
import app.ui.recycler.BaseListAdapter;
import testing.AppTest;
import testing.Device;

/** Text overlays through the editor's text tool: add, style, animate, undo; an empty text. */
@RunWith(RobolectricTestRunner.class)
public class TextOverlayJobTest extends AppTest {

    @After
    public void closeEditors() {
        EditorOpenTest.closeEditors();
    }

    /**
     * One entry of the colour palette; tests look up its row with indexOf, so it must match a
     * palette value exactly.
     */
    static final int RED = 0xFFF44336;

    public static EditorActivity openEditor() throws Exception {
        Device.grantStorage();
        // The clip file holds 1024 bytes; the MediaData built below supplies the 12 s duration,
        // the full trim, the 1280x720 size and the video/mp4 type.
        File file = Device.mediaFile("beach.mp4", 1024);
        MediaData media = new MediaData(Uri.fromFile(file).toString(), 12_000, new TrimParams(0, 12_000), new CropParams());
        media.setWidth(1280);
        media.setHeight(720);
        media.setMimeType("video/mp4");
        EditorActivity editor = EditorOpenTest.track(Robolectric.buildActivity(EditorActivity.class,
                EditorOpenTest.editorIntent("recents", media)).setup());
        Device.waitFor(() -> true);
        return editor;
    }

    /**
     * Runs the main looper's tasks, a bounded number, laying the window out between them: an
     * overlay row reposts its scroll until it has been laid out, and the looper alone never
     * gets to a layout pass.
     */
    public static void settle(EditorActivity editor) {
        org.robolectric.shadows.ShadowLooper looper = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper());
        View decor = editor.getWindow().getDecorView();
        // At most 400 tasks run, so a task that keeps reposting itself cannot hang the test.
        for (int i = 0; i < 400 && !looper.isIdle(); i++) {
            looper.runOneTask();
            // Layout runs on tasks 0, 10, 20 and so on, which gives reposting rows a layout to
            // see.
            if (i % 10 == 0) {
                layOut(decor);
            }
        }
        // One last pass runs even when the looper was idle from the start.
        layOut(decor);
    }

    static void layOut(View decor) {
        // The window is measured at its current size with EXACTLY specs and laid out at the same
        // bounds, which forces a pass without resizing it.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
    }

    /** The editor's Text button, then the text typed and confirmed. */
    public static void addText(EditorActivity editor, String text) {
        editor.findViewById(R.id.action_add_text).performClick();
        settle(editor);
        type(editor, text);
    }

    /** Types into the open text input and confirms it. */
    public static void type(EditorActivity editor, String text) {
        ((EditText) editor.findViewById(R.id.addText_editText)).setText(text);
        // Done with an empty field drops the text, as
        // anEmptyTextIsDroppedWhenConfirmedAndStyleStillShowsTheTools shows.
        editor.findViewById(R.id.btn_addtext_done).performClick();
        settle(editor);
    }

    /** Taps the row of the adapter's list at position, as its view holder does. */
    static void tap(EditorActivity editor, RecyclerView.Adapter<?> adapter, int position, app.ui.recycler.ItemAction action) {
        ((BaseListAdapter) adapter).listener.onItemAction(position, action);
        settle(editor);
    }

    public static void openTool(EditorActivity editor, TextToolsPanel panel, TextTool tool) {
        // The position is the tool's index in the panel's list; a tool missing from that list
        // gives -1.
        tap(editor, panel.toolAdapter, panel.toolAdapter.items.indexOf(tool), app.ui.recycler.ItemAction.ITEM);
    }

    /** Opens the style panel of the active text, then its tool. */
    static TextToolsPanel openStyleTool(EditorActivity editor, TextTool tool) {
        editor.toolsPanel.textTool.styleButton.performClick();
        settle(editor);
        // The style panel is read from the state holder only after the style button has run.
        TextToolsPanel style = editor.timelineHost.stateHolder.stylePanel;
        openTool(editor, style, tool);
        return style;
    }

    @Test
    public void addsTwoTextsStylesOneAnimatesTheOtherAndUndoes() throws Exception {
        EditorActivity editor = openEditor();
        // The overlays list of editorModel keeps the texts in the order they were added, so Hello
        // is at 0 and World at 1.
        OverlayManager overlays = editor.timelineHost.editorModel;
        addText(editor, "Hello");
        TextOverlayPanel textTool = editor.toolsPanel.textTool;
        // The second text goes through the text tool's own add button, not the toolbar's.
        textTool.addTextButton.performClick();
        settle(editor);
        type(editor, "World");
        assertEquals(2, overlays.overlays.size());
        TextOverlay hello = (TextOverlay) overlays.overlays.get(0);
        TextOverlay world = (TextOverlay) overlays.overlays.get(1);
        assertEquals("World", world.text);

        // Red fill and a stroke on the first text.
        overlays.setActive(hello, true, false);
        TextToolsPanel style = ((OverlayToolPanel) editor.timelineHost.stateHolder).stylePanel;
        openTool(editor, style, TextTool.COLOR);
        RecyclerView colors = style.toolViews.get(TextTool.COLOR).findViewById(R.id.recycler_color);
        // The row is found by its colour value, so the tap hits RED wherever it sits in the
        // palette.
        tap(editor, colors.getAdapter(), ((ColorListAdapter) colors.getAdapter()).items.indexOf(RED), app.ui.recycler.ItemAction.ITEM);
        // The colour is read over the range 0 to 5, the five characters of Hello.
        assertEquals(RED, hello.state.fillColor.uniformColor(0, 5));
        openTool(editor, style, TextTool.STROKE);
        style.toolViews.get(TextTool.STROKE).findViewById(R.id.stroke_toggle).performClick();
        settle(editor);
        // The toggle gives the stroke a level above zero.
        assertTrue("the text has a stroke", hello.state.stroke.maxLevel() > 0);

        // An enter animation on the second.
        overlays.setActive(world, true, false);
        openTool(editor, style, TextTool.ANIMATION);
        // ADD on the first combo row gives the active text, World, an enter animation, while Hello
        // gets none.
        tap(editor, style.animationTool.combosAdapter, 0, app.ui.recycler.ItemAction.ADD);
        assertFalse(world.animations.enterAnimations.isEmpty());
        assertTrue(hello.animations.enterAnimations.isEmpty());

        // Undo takes back the animation, and only it.
        textTool.undoButton.performClick();
        settle(editor);
        assertTrue(world.animations.enterAnimations.isEmpty());
        assertEquals(RED, hello.state.fillColor.uniformColor(0, 5));
        assertTrue(textTool.redoButton.isEnabled());
    }

    @Test
    public void theRangePaletteShowsAllItsColoursAfterItsTwoFixedSlots() throws Exception {
        EditorActivity editor = openEditor();
        addText(editor, "Hello");
        TextToolsPanel style = openStyleTool(editor, TextTool.RANGES);
        RecyclerView palette = (RecyclerView) style.rangesTool.viewFactory.container.getChildAt(0);
        ColorListAdapter adapter = (ColorListAdapter) palette.getAdapter();
        // The adapter shows two fixed slots ahead of its colours, so its row count is items.size()
        // + 2.
        assertEquals(adapter.items.size() + 2, adapter.getItemCount());
        // Position 2 is therefore the first palette colour, drawn as a ColorDrawable background.
        View swatch = palette.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(adapter.items.get(0).intValue(), ((ColorDrawable) swatch.getBackground()).getColor());
    }

    @Test
    public void theStyleButtonSwapsTheTextButtonsForTheStyleToolsUntilDone() throws Exception {
        EditorActivity editor = openEditor();
        addText(editor, "Hello");
        TextOverlayPanel textTool = editor.toolsPanel.textTool;
        View styleTools = editor.findViewById(R.id.text_tools);
        textTool.styleButton.performClick();
        settle(editor);
        // The add button is INVISIBLE rather than GONE, so it keeps its space while the style
        // tools show.
        assertEquals(View.INVISIBLE, textTool.addTextButton.getVisibility());
        assertEquals(View.VISIBLE, styleTools.getVisibility());
        textTool.doneButton.performClick();
        settle(editor);
        assertEquals(View.VISIBLE, textTool.addTextButton.getVisibility());
        assertEquals(View.GONE, styleTools.getVisibility());
        // Done closes only the style tools; the text tool stays the active tool.
        assertSame("the text tool stays open", textTool, editor.toolsPanel.activeTool);
    }

    @Test
    public void anEmptyTextIsDroppedWhenConfirmedAndStyleStillShowsTheTools() throws Exception {
        EditorActivity editor = openEditor();
        addText(editor, "Hello");
        TextOverlayPanel textTool = editor.toolsPanel.textTool;
        textTool.addTextButton.performClick();
        settle(editor);
        // Confirming an empty entry leaves only Hello and hides the input panel.
        type(editor, "");
        OverlayManager overlays = editor.timelineHost.editorModel;
        assertEquals(1, overlays.overlays.size());
        assertEquals(View.GONE, editor.findViewById(R.id.addText_panel_editText).getVisibility());
        // Hello selected again: Style shows its tools.
        overlays.setActive(overlays.overlays.get(0), true, false);
        textTool.styleButton.performClick();
        settle(editor);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.text_tools).getVisibility());
    }

    @Test
    public void aPhotoFromTheTextureToolBecomesTheTextsTexture() throws Exception {
        EditorActivity editor = openEditor();
        addText(editor, "Hello");
        TextToolsPanel style = openStyleTool(editor, TextTool.TEXTURE);
        style.toolViews.get(TextTool.TEXTURE).findViewById(R.id.btn_texture_photo).performClick();
        // The texture button starts the picker; its intent is taken so the result can be delivered
        // to it.
        Intent picker = shadowOf(editor).getNextStartedActivity();
        File png = EditorOpenTest.photo("wood.png");
        ArrayList<Item> items = new ArrayList<>();
        items.add(new Item(1, "image/png", Uri.fromFile(png), png.length(), 0, null));
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_ITEMS, items));
        settle(editor);
        TextOverlay hello = (TextOverlay) editor.timelineHost.editorModel.overlays.get(0);
        assertTrue("the text has a texture", hello.state.hasTexture);
        // The file at textureFilePath must hold the same bytes as the picked PNG.
        assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(new File(hello.state.textureFilePath).toPath()));
    }

    /** The texture preview's size check, repeated while it shows, stops when the editor closes. */
    @Test
    public void theTexturePreviewStopsItsChecksWhenTheEditorCloses() throws Exception {
        EditorActivity editor = openEditor();
        addText(editor, "Hello");
        TextToolsPanel style = openStyleTool(editor, TextTool.TEXTURE);
        TexturePreview preview = style.toolViews.get(TextTool.TEXTURE).findViewById(R.id.texture_preview);
        // While the preview shows, its layoutChecker stays queued on its handler.
        assertTrue(preview.handler.hasCallbacks(preview.layoutChecker));
        EditorOpenTest.closeEditors();
        // Once the editor closes, the check must no longer be queued.
        assertFalse(preview.handler.hasCallbacks(preview.layoutChecker));
    }
}
