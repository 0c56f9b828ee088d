package app.crop.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.core.BaseApplication;

/**
 * Mask strokes and their history: a stroke keeps the pixels it covered as an undo step; the
 * history rebuild undoes and redoes steps down or up to its limit; a new stroke clears redo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaskHistoryTest {

    MaskEditorState state;

    @Before
    public void setUp() {
        BaseApplication.appContext = RuntimeEnvironment.getApplication();
        state = new MaskEditorState();
        // An opaque mask, as the brush editor starts with; the brush starts as an eraser.
        state.sourceBitmap = MaskEditorState.createScaledMask(new RectF(0, 0, 400, 400));
        // No host: the brush works in bitmap pixels, one to one.
        state.bounds.set(0, 0, 400, 400);
        state.initBitmaps();
    }

    /** A horizontal brush stroke across the mask, as the drag detector feeds it. */
    void stroke(float y) {
        state.brushTool.onDragStart(150, y);
        state.brushTool.onDragMove(200, y);
        state.brushTool.onDragMove(250, y);
        state.brushTool.onDragEnd(250, y);
    }

    int alpha(int x, int y) {
        return Color.alpha(state.sourceBitmap.getPixel(x, y));
    }

    void rebuildTo(int limit) {
        state.history.limit = limit;
        HistoryRebuildTask task = new HistoryRebuildTask(state.history, () -> { });
        task.doInBackground(new Void[0]);
        task.onPostExecute(null);
    }

    @Test
    public void strokesAreUndoneAndRedoneDownAndUpToTheLimit() {
        boolean[] canUndo = new boolean[1];
        state.history.editor = (undo, redo) -> canUndo[0] = undo;
        stroke(100);
        stroke(300);
        int a = alpha(200, 100), b = alpha(200, 300);
        assertTrue("the strokes erased the mask", a < 255 && b < 255);
        assertEquals(2, state.history.undoStack.size());
        assertTrue(canUndo[0]);
        Rect first = state.history.undoStack.get(0).bounds;
        assertTrue("a step covers the stroke, not the whole image", first.contains(150, 100) && first.width() < 400);

        rebuildTo(1);
        assertEquals("the newest stroke is undone", 255, alpha(200, 300));
        assertEquals(a, alpha(200, 100));
        rebuildTo(0);
        assertEquals(255, alpha(200, 100));
        assertFalse(canUndo[0]);
        assertEquals(2, state.history.redoStack.size());

        rebuildTo(2);
        assertEquals(a, alpha(200, 100));
        assertEquals(b, alpha(200, 300));
        assertTrue(state.history.redoStack.isEmpty());
    }

    @Test
    public void aNewStrokeClearsRedoAndClearAllEmptiesBoth() {
        stroke(100);
        stroke(300);
        rebuildTo(1);
        assertEquals(1, state.history.redoStack.size());
        stroke(200);
        assertTrue(state.history.redoStack.isEmpty());
        assertEquals(2, state.history.undoStack.size());

        state.history.clearAll();
        assertTrue(state.history.undoStack.isEmpty());
        assertTrue(state.history.redoStack.isEmpty());
    }

    @Test
    public void aRegionLargerThanTheImageIsKeptAsTheImageAndAnEmptyOneIsNotKept() {
        state.commitRegion(new Rect(-50, -50, 500, 500), "brush");
        assertEquals(new Rect(0, 0, 400, 400), state.history.undoStack.peek().bounds);
        state.pushUndoStep(state.baseBitmap, new Rect(10, 10, 10, 40), "brush");
        assertEquals(1, state.history.undoStack.size());
    }
}
