/*
 * Drives the editor activity the way a user would: it adds stickers and picture layers, crops a
 * photo layer, paints a text's mask and shows perspective handles, then checks the overlay model,
 * the undo stacks and the drawn pixels. Native graphics mode makes bitmaps hold real pixels, which
 * the colour, size and sameAs checks rely on. TextOverlayJobTest supplies openEditor, addText and
 * settle, and settle follows each action so that posted work and layout finish before the next
 * step or assertion. closeEditors in @After finishes the editors left open.
 */
package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.editor.overlay.TextTool;
import app.galtatec.FileBackedBitmap;
import app.geometry.ElementTransform;
import app.geometry.PointMapper;
import app.overlay.text.BitmapLayer;
import app.overlay.text.Sticker;
import app.ui.recycler.BaseListAdapter;
import app.ui.recycler.ItemAction;
import app.brush.BrushEditorFragment;
import testing.AppTest;
import testing.Device;
import testing.TwoClipEditor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** A sticker from the picker, and a brushed mask on a text, through the editor (real paths and bitmaps). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerAndBrushJobTest extends AppTest {

    @After
    public void closeEditors() {
        EditorOpenTest.closeEditors();
    }

    /** Opens the sticker panel and picks the first sticker of its first page. */
    static void pickFirstSticker(EditorActivity editor) {
        editor.findViewById(R.id.action_add_sticker).performClick();
        TextOverlayJobTest.settle(editor);
        ViewPager pager = editor.findViewById(R.id.viewpager);
        // instantiateItem builds the first page's list without the pager laying it out; the tap
        // then goes straight to the adapter's listener, so no row view has to exist.
        RecyclerView page = (RecyclerView) pager.getAdapter().instantiateItem(pager, 0);
        ((BaseListAdapter) page.getAdapter()).listener.onItemAction(0, ItemAction.ITEM);
        TextOverlayJobTest.settle(editor);
    }

    @Test
    public void aPickedStickerBecomesALayerOverTheVideo() throws Exception {
        EditorActivity editor = TextOverlayJobTest.openEditor();
        editor.findViewById(R.id.action_add_sticker).performClick();
        TextOverlayJobTest.settle(editor);
        ViewPager pager = editor.findViewById(R.id.viewpager);
        // The sticker picker holds six pages.
        assertEquals(6, pager.getAdapter().getCount());
        // The first page: the nature stickers, the dog first.
        RecyclerView page = (RecyclerView) pager.getAdapter().instantiateItem(pager, 0);
        ((BaseListAdapter) page.getAdapter()).listener.onItemAction(0, ItemAction.ITEM);
        TextOverlayJobTest.settle(editor);
        // One tap adds exactly one overlay, a BitmapLayer whose resource is the dog drawable.
        assertEquals(1, editor.timelineHost.editorModel.overlays.size());
        assertEquals(R.drawable.dog, ((BitmapLayer) editor.timelineHost.editorModel.overlays.get(0)).resourceId);
        // A null lookup means the picker's views have left the hierarchy, not just that they are
        // hidden.
        assertTrue("the picker closed", editor.findViewById(R.id.viewpager) == null);
    }

    @Test
    public void thePencilOfAPhotoLayerCropsItAsOneUndoStep() throws Exception {
        EditorActivity editor = TextOverlayJobTest.openEditor();
        pickFirstSticker(editor);
        BitmapLayer layer = (BitmapLayer) editor.timelineHost.editorModel.overlays.get(0);
        // ensureLoaded runs first so that bitmap holds the image before the crop; the reference
        // kept here is compared by identity afterwards.
        layer.bitmapHolder.ensureLoaded();
        android.graphics.Bitmap before = layer.bitmapHolder.bitmap;
        // The undo stack size is recorded so the test can show that the crop adds exactly one
        // step.
        int steps = editor.timelineHost.sessionManager.undoStack.size();
        // The user taps the pencil handle of the selected layer.
        float[] pencil = new float[2];
        // positionTopRight writes the screen position of the layer's top-right handle into pencil.
        layer.defaultRenderer.positionTopRight(pencil, false);
        long t = SystemClock.uptimeMillis();
        android.view.View view = editor.timelineHost.editorView;
        // A down and an up at the same point, 50 ms apart, make a tap on the handle, which opens
        // the cropper.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pencil[0], pencil[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, pencil[0], pencil[1], 0));
        TextOverlayJobTest.settle(editor);
        editor.findViewById(R.id.btn_done_crop).performClick();
        TextOverlayJobTest.settle(editor);
        layer.bitmapHolder.ensureLoaded();
        // Done must leave a different Bitmap object in the holder, the cropped image.
        assertTrue(layer.bitmapHolder.bitmap != before);
        assertEquals(steps + 1, editor.timelineHost.sessionManager.undoStack.size());
        assertTrue("the cropper closed", editor.findViewById(R.id.btn_done_crop) == null);
    }

    /** A photo layer whose file is gone opens an empty cropper; Done reports the failure and closes it. */
    @Test
    public void doneOnALayerWhoseFileIsGoneShowsTheFailure() throws Exception {
        EditorActivity editor = TextOverlayJobTest.openEditor();
        // The layer is built by hand, and its holder points at gone.png in the files dir, a file
        // this test never writes.
        BitmapLayer layer = new BitmapLayer(new ElementTransform(editor.timelineHost.editorModel.cameraState), "gone");
        layer.bitmapHolder = FileBackedBitmap.fromPath(new File(Device.app().getFilesDir(), "gone.png").getPath());
        editor.timelineHost.editorModel.overlays.add(layer);
        // ensureTextTool creates the text tool, so openCropFragment can be reached without opening
        // the tool through the UI.
        editor.toolsPanel.ensureTextTool();
        editor.toolsPanel.textTool.openCropFragment(layer);
        TextOverlayJobTest.settle(editor);
        editor.findViewById(R.id.btn_done_crop).performClick();
        TextOverlayJobTest.settle(editor);
        // The failure shows as a toast with the gen_failed string.
        assertEquals(editor.getString(R.string.gen_failed), ShadowToast.getTextOfLatestToast());
        assertTrue("the cropper closed", editor.findViewById(R.id.btn_done_crop) == null);
    }

    /** The cropper, restored over a recreated editor that holds no crop to finish, closes. */
    @Test
    public void theCropperClosesWhenTheEditorIsRecreated() throws Exception {
        Device.grantStorage();
        // The activity is built here rather than through openEditor because recreate() needs the
        // controller.
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class,
                EditorOpenTest.editorIntent("recents", EditorOpenTest.video("first.mp4", 12_000))).setup();
        EditorActivity editor = EditorOpenTest.track(controller);
        TextOverlayJobTest.settle(editor);
        pickFirstSticker(editor);
        // The cropper is opened over the picked sticker just before recreating, so it is among the
        // fragments the new editor restores.
        editor.toolsPanel.textTool.openCropFragment((BitmapLayer) editor.timelineHost.editorModel.overlays.get(0));
        TextOverlayJobTest.settle(editor);
        // recreate() destroys the activity and builds a new one from its saved state.
        EditorActivity recreated = controller.recreate().get();
        TextOverlayJobTest.settle(recreated);
        assertTrue("the cropper closed", recreated.findViewById(R.id.btn_done_crop) == null);
    }

    /** Two photos picked through the text tool's "add other" become picture layers, kept with the project. */
    @Test
    public void photosFromTheOverlayPanelBecomePictureLayersThatAreSaved() throws Exception {
        // TwoClipEditor.open gives a project with two clips, so the media count checked below
        // starts at 2.
        EditorActivity editor = TwoClipEditor.open();
        // Adding a text first makes the text tool active, and that tool holds the add-other
        // button.
        TextOverlayJobTest.addText(editor, "Hello");
        editor.toolsPanel.textTool.addOtherButton.performClick();
        // The popup's first item starts the picker; the test takes the picker's intent next so it
        // can deliver a result to it.
        shadowOf(Device.app()).getLatestListPopupWindow().performItemClick(0);
        Intent picker = shadowOf(editor).getNextStartedActivity();
        ArrayList<Item> items = new ArrayList<>();
        // Two opaque PNGs of different sizes, red 64x40 and blue 40x40, let each reopened layer be
        // matched by colour and width.
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            File png = Device.mediaFile(color + ".png", 0);
            Bitmap image = Bitmap.createBitmap(color == Color.RED ? 64 : 40, 40, Bitmap.Config.ARGB_8888);
            image.eraseColor(color);
            try (FileOutputStream out = new FileOutputStream(png)) {
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The colour value doubles as the Item id, which keeps the two ids distinct.
            items.add(new Item(color, "image/png", Uri.fromFile(png), png.length(), 0, null));
        }
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_ITEMS, items));
        TextOverlayJobTest.settle(editor);
        assertEquals("no clip is added", 2, editor.project.getMediaCount());
        // There are three overlays, Hello and the two pictures, while the clips stay as they were.
        assertEquals(3, editor.timelineHost.editorModel.overlays.size());

        String name = editor.project.projectDir.getName();
        EditorOpenTest.closeEditors();
        // The test waits for txt_draft.txt in the project folder before it reopens the project by
        // the folder's name.
        Device.waitFor(() -> new File(editor.project.projectDir, "txt_draft.txt").exists());
        EditorActivity reopened = EditorOpenTest.openEditor(new Intent(Device.app(), EditorActivity.class).putExtra("project_name", name));
        List<Sticker> layers = reopened.timelineHost.editorModel.overlays;
        // Layers report loading while their bitmaps are read, so the wait covers the layer count
        // and both loading flags before any pixel is read.
        Device.waitFor(() -> layers.size() == 3 && !((BitmapLayer) layers.get(1)).loading && !((BitmapLayer) layers.get(2)).loading);
        for (int i = 1; i <= 2; i++) {
            Bitmap layer = ((BitmapLayer) layers.get(i)).bitmapHolder.bitmap;
            // Index 1 is red and index 2 blue, so the picked order survives the reopen; pixel
            // (0,0) and the width tell the two apart.
            assertEquals(i == 1 ? Color.RED : Color.BLUE, layer.getPixel(0, 0));
            assertEquals(i == 1 ? 64 : 40, layer.getWidth());
        }
    }

    /** A stroke, its undo and an invert each show in the text's mask; after Done the brush opens again. */
    @Test
    public void aBrushStrokeOnATextCanBeUndoneAndInverted() throws Exception {
        EditorActivity editor = TextOverlayJobTest.openEditor();
        TextOverlayJobTest.addText(editor, "Hello");
        Sticker hello = editor.timelineHost.editorModel.overlays.get(0);
        editor.timelineHost.editorModel.setActive(hello, true, false);
        editor.toolsPanel.textTool.brushButton.performClick();
        TextOverlayJobTest.settle(editor);
        // The brush opens as a fragment under this tag.
        BrushEditorFragment brush = (BrushEditorFragment) editor.getSupportFragmentManager().findFragmentByTag("TAG_TEXT_BRUSH_FRAGMENT");
        // The reference is an ALPHA_8 copy because sameAs compares the config as well as the size
        // and pixels; being a copy, it cannot change with the stroke.
        Bitmap before = brush.brushEditor.sourceBitmap.copy(Bitmap.Config.ALPHA_8, false);
        // The stroke starts at the left edge of the brush bounds, half way down, then moves 30 and
        // then 60 px right, ending 10 px lower.
        float x = brush.brushEditor.getBounds().left, y = brush.brushEditor.getBounds().centerY();
        long t = SystemClock.uptimeMillis();
        brush.maskEditorView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        brush.maskEditorView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + 30, y, 0));
        brush.maskEditorView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x + 60, y + 10, 0));
        brush.maskEditorView.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + 60, y + 10, 0));
        TextOverlayJobTest.settle(editor);
        assertTrue("the stroke is an undo step", brush.brushEditor.history.canUndo());
        // The check reads the text's own mask, not the brush view, so a pass means the stroke
        // reached the overlay.
        assertFalse("the stroke shows", hello.mask.source.bitmap.sameAs(before));
        brush.undoButton.performClick();
        TextOverlayJobTest.settle(editor);
        assertTrue(brush.brushEditor.history.undoStack.isEmpty());
        // Undo moves the single stroke onto the redo stack.
        assertEquals(1, brush.brushEditor.history.redoStack.size());
        assertTrue("the undo shows", hello.mask.source.bitmap.sameAs(before));
        brush.getView().findViewById(R.id.button_invert).performClick();
        TextOverlayJobTest.settle(editor);
        // With the stroke undone, the invert leaves the top-left pixel with alpha 0.
        assertEquals("the inverted mask is clear", 0, Color.alpha(hello.mask.source.bitmap.getPixel(0, 0)));

        brush.getView().findViewById(R.id.btn_brush_done).performClick();
        TextOverlayJobTest.settle(editor);
        editor.toolsPanel.textTool.brushButton.performClick();
        TextOverlayJobTest.settle(editor);
        Fragment again = editor.getSupportFragmentManager().findFragmentByTag("TAG_TEXT_BRUSH_FRAGMENT");
        // A second tap on the brush button must create a new fragment and add it; the old instance
        // would fail the identity check.
        assertTrue("the brush opens again", again != brush && again.isAdded());
    }

    @Test
    public void thePerspectiveHandlesOfARotatedTextSitOnItsCornersAndLeaveTheCanvasUnrotated() throws Exception {
        EditorActivity editor = TextOverlayJobTest.openEditor();
        TextOverlayJobTest.addText(editor, "Hello");
        Sticker hello = editor.timelineHost.editorModel.overlays.get(0);
        // A 30 degree rotation means the corner check passes only if the handles follow the
        // rotation.
        hello.transform.rotateBy(30);
        TextOverlayJobTest.openStyleTool(editor, TextTool.PERSPECTIVE);
        // The bitmap is the size of the editor view, so the corner's view coordinates index into
        // it directly.
        Bitmap bitmap = Bitmap.createBitmap(editor.timelineHost.editorView.getWidth(), editor.timelineHost.editorView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        hello.renderer.draw(canvas);
        // The renderer must undo any transform it applies to the canvas before draw returns.
        assertTrue("the canvas is left unrotated", canvas.getMatrix().isIdentity());
        float[] corner = new float[2];
        // mapTopLeft writes the rotated text's top-left corner into corner; the pixel there must
        // be the handle's colour.
        PointMapper.mapTopLeft(hello, corner);
        assertEquals("a handle on the corner", 0xFF757575, bitmap.getPixel((int) corner[0], (int) corner[1]));
    }
}
