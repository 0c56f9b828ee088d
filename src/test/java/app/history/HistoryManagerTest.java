/*
 * Checks overlay undo and redo end to end. Each test opens an editor with one text overlay and
 * acts on it through the model's drag listener or setActive. It then presses the text tool's undo
 * and redo buttons and compares the overlay list, the active overlay or the overlay's x
 * translation. The editor, model and history fields are set by openWithText, so it must run before
 * any other helper in each test. closeEditors runs after every test.
 */
package app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;

import com.velvavo.videoeditor.EditorActivity;
import com.velvavo.videoeditor.EditorOpenTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.editor.TextOverlayJobTest;
import app.editor.overlay.OverlayManager;
import app.overlay.text.Sticker;
import testing.AppTest;

/**
 * Overlay undo/redo through the editor's history and its undo/redo buttons: each action's undo
 * then redo gives back each state; a new action clears the redo stack.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryManagerTest extends AppTest {

    @After
    public void closeEditors() {
        // Closes the editors the test opened, so the next test starts with none.
        EditorOpenTest.closeEditors();
    }

    /**
     * Set by openWithText; the model and history fields below are read from this editor's timeline
     * host.
     */
    EditorActivity editor;
    OverlayManager model;
    HistoryManager history;

    /**
     * Opens an editor, adds the text "Hello" and returns that overlay, which is the only one, at
     * index 0.
     */
    Sticker openWithText() throws Exception {
        editor = TextOverlayJobTest.openEditor();
        TextOverlayJobTest.addText(editor, "Hello");
        model = editor.timelineHost.editorModel;
        history = editor.timelineHost.sessionManager;
        return model.overlays.get(0);
    }

    void undo() {
        editor.toolsPanel.textTool.undoButton.performClick();
        // Settled after each click so the assertions that follow read the state the click
        // produced.
        TextOverlayJobTest.settle(editor);
    }

    void redo() {
        editor.toolsPanel.textTool.redoButton.performClick();
        TextOverlayJobTest.settle(editor);
    }

    /**
     * The model's move listener, cast to reach the drag, copy and delete callbacks that the tests
     * call in place of touch input.
     */
    OverlayManager.OverlayDragListener drags() {
        return (OverlayManager.OverlayDragListener) model.moveListener;
    }

    /**
     * The transform matrix is read out as its nine values, and the x translation is taken from
     * them.
     */
    static float tx(Sticker s) {
        float[] v = new float[9];
        s.transform.matrix.getValues(v);
        return v[Matrix.MTRANS_X];
    }

    @Test
    public void aDragIsUndoneAndRedoneOnTheSameOverlayAndATapLeavesNoStep() throws Exception {
        Sticker hello = openWithText();
        float x0 = tx(hello);
        int steps = history.undoStack.size();

        // This 1 px move between drag start and end records no step, yet the overlay stays moved
        // by it.
        drags().onDragStart(hello);
        hello.transform.matrix.postTranslate(1, 0);
        drags().onDragEnd(hello, false);
        assertEquals("a move under 4 dp is a tap, not a step", steps, history.undoStack.size());

        drags().onDragStart(hello);
        hello.transform.matrix.postTranslate(50, 0);
        drags().onDragEnd(hello, false);
        assertEquals(steps + 1, history.undoStack.size());
        float x1 = tx(hello);

        // Undo goes back to where the second drag started, x0 + 1, because the 1 px tap move was
        // never recorded and so is not undone.
        undo();
        assertEquals(x0 + 1, tx(hello), 0.01f);
        assertSame("undo copies into the live overlay", hello, model.overlays.get(0));
        assertTrue(history.canRedo());
        redo();
        assertEquals(x1, tx(hello), 0.01f);
        assertFalse(history.canRedo());
    }

    @Test
    public void aCopyAndADeleteAreUndoneAndRedoneAtTheirIndex() throws Exception {
        Sticker hello = openWithText();

        // The copy is appended at index 1, after the original.
        drags().onCopy(hello);
        assertEquals(2, model.overlays.size());
        Sticker copy = model.overlays.get(1);
        undo();
        assertEquals(1, model.overlays.size());
        redo();
        // Redo restores the very copy object, not a new one.
        assertSame(copy, model.overlays.get(1));

        drags().onDelete(hello);
        assertFalse(model.overlays.contains(hello));
        undo();
        assertSame("reinserted where it was", hello, model.overlays.get(0));
        redo();
        assertFalse(model.overlays.contains(hello));
        // This undo brings the original back; the next one undoes the copy, which leaves both the
        // delete and the copy to redo.
        undo();

        // A new action after an undo clears what could be redone.
        undo();
        assertTrue(history.canRedo());
        drags().onCopy(hello);
        assertFalse(history.canRedo());
    }

    @Test
    public void aSelectionChangeIsUndoneAndRedone() throws Exception {
        Sticker hello = openWithText();
        drags().onCopy(hello);
        Sticker copy = model.overlays.get(1);
        // The copy was active after copying, so selecting the original is one recorded step, and
        // undo turns the selection back to the copy.
        model.setActive(hello, false, true);
        assertSame(hello, model.activeOverlay);
        undo();
        assertSame(copy, model.activeOverlay);
        redo();
        assertSame(hello, model.activeOverlay);
    }

    @Test
    public void recordChangeOfNoOverlayRecordsNothing() throws Exception {
        openWithText();
        int steps = history.undoStack.size();
        // With no overlay, recordChange returns the shared EMPTY action and pushes nothing onto
        // the undo stack.
        assertSame(OverlayChangeAction.EMPTY, history.recordChange(null));
        assertEquals(steps, history.undoStack.size());
    }
}
