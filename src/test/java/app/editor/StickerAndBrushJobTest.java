package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velvavo.videoeditor.EditorActivity;
import com.velvavo.videoeditor.EditorOpenTest;
import com.velvavo.videoeditor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.overlay.text.BitmapLayer;
import app.ui.recycler.BaseListAdapter;
import app.ui.recycler.ItemAction;
import d.l.a.k.m.brush.BrushEditorFragment;
import testing.AppTest;

/** A sticker from the picker, and a brushed mask on a text, through the editor (real paths and bitmaps). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerAndBrushJobTest extends AppTest {

    @After
    public void closeEditors() {
        EditorOpenTest.closeEditors();
    }

    @Test
    public void aPickedStickerBecomesALayerOverTheVideo() throws Exception {
        EditorActivity editor = TextOverlayJobTest.openEditor();
        editor.findViewById(R.id.action_add_sticker).performClick();
        TextOverlayJobTest.settle(editor);
        ViewPager pager = editor.findViewById(R.id.viewpager);
        assertEquals(6, pager.getAdapter().getCount());
        // The first page: the nature stickers, the dog first.
        RecyclerView page = (RecyclerView) pager.getAdapter().instantiateItem(pager, 0);
        ((BaseListAdapter) page.getAdapter()).listener.onItemAction(0, ItemAction.ITEM);
        TextOverlayJobTest.settle(editor);
        assertEquals(1, editor.timelineHost.editorModel.overlays.size());
        assertEquals(R.drawable.dog, ((BitmapLayer) editor.timelineHost.editorModel.overlays.get(0)).resourceId);
        assertTrue("the picker closed", editor.findViewById(R.id.viewpager) == null);
    }

    @Test
    public void thePencilOfAPhotoLayerCropsItAsOneUndoStep() throws Exception {
        EditorActivity editor = TextOverlayJobTest.openEditor();
        editor.findViewById(R.id.action_add_sticker).performClick();
        TextOverlayJobTest.settle(editor);
        ViewPager pager = editor.findViewById(R.id.viewpager);
        RecyclerView page = (RecyclerView) pager.getAdapter().instantiateItem(pager, 0);
        ((BaseListAdapter) page.getAdapter()).listener.onItemAction(0, ItemAction.ITEM);
        TextOverlayJobTest.settle(editor);
        BitmapLayer layer = (BitmapLayer) editor.timelineHost.editorModel.overlays.get(0);
        layer.bitmapHolder.ensureLoaded();
        android.graphics.Bitmap before = layer.bitmapHolder.bitmap;
        int steps = editor.timelineHost.sessionManager.undoStack.size();
        // The user taps the pencil handle of the selected layer.
        float[] pencil = new float[2];
        layer.defaultRenderer.positionTopRight(pencil, false);
        long t = SystemClock.uptimeMillis();
        android.view.View view = editor.timelineHost.editorView;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pencil[0], pencil[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, pencil[0], pencil[1], 0));
        TextOverlayJobTest.settle(editor);
        editor.findViewById(R.id.btn_done_crop).performClick();
        TextOverlayJobTest.settle(editor);
        layer.bitmapHolder.ensureLoaded();
        assertTrue(layer.bitmapHolder.bitmap != before);
        assertEquals(steps + 1, editor.timelineHost.sessionManager.undoStack.size());
        assertTrue("the cropper closed", editor.findViewById(R.id.btn_done_crop) == null);
    }

    @Test
    public void aBrushStrokeOnATextCanBeUndone() throws Exception {
        EditorActivity editor = TextOverlayJobTest.openEditor();
        editor.findViewById(R.id.action_add_text).performClick();
        TextOverlayJobTest.settle(editor);
        TextOverlayJobTest.type(editor, "Hello");
        editor.timelineHost.editorModel.setActive(editor.timelineHost.editorModel.overlays.get(0), true, false);
        editor.toolsPanel.textTool.brushButton.performClick();
        TextOverlayJobTest.settle(editor);
        BrushEditorFragment brush = (BrushEditorFragment) editor.getSupportFragmentManager().findFragmentByTag("TAG_TEXT_BRUSH_FRAGMENT");
        float x = brush.maskEditorView.getWidth() / 2f, y = brush.maskEditorView.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        brush.maskEditorView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        brush.maskEditorView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + 30, y, 0));
        brush.maskEditorView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x + 60, y + 10, 0));
        brush.maskEditorView.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + 60, y + 10, 0));
        TextOverlayJobTest.settle(editor);
        assertTrue("the stroke is an undo step", brush.brushEditor.history.canUndo());
        brush.undoButton.performClick();
        TextOverlayJobTest.settle(editor);
        assertTrue(brush.brushEditor.history.undoStack.isEmpty());
        assertEquals(1, brush.brushEditor.history.redoStack.size());
    }
}
