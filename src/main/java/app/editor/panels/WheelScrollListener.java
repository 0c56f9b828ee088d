/*
 * Wraps another wheel listener so a wheel drag is recorded as one change of the active overlay.
 * Touch down captures the overlay, turns its default renderer off and opens a recorded change;
 * values are forwarded to the wrapped listener unchanged; touch up turns the renderer back on,
 * redraws, commits and clears both fields.
 */
package app.editor.panels;

import com.solsavex.addtext.wheel.WheelView;

import app.editor.ProjectEditor;
import app.editor.overlay.EditorHost;
import app.history.OverlayChangeAction;
import app.overlay.text.Sticker;

public class WheelScrollListener implements WheelView.OnWheelChangeListener {
    public final EditorHost editor;
    public final WheelView.OnWheelChangeListener listener;
    public OverlayChangeAction task;
    public Sticker state;

    public WheelScrollListener(EditorHost editor, WheelView.OnWheelChangeListener listener) {
        this.editor = editor;
        this.listener = listener;
    }

    @Override
    public void onTouchDown() {
        Sticker overlay = ((ProjectEditor) editor).editorModel.activeOverlay;
        if (overlay != null) {
            overlay.defaultRenderer.enabled = false;
            state = overlay;
            task = ((ProjectEditor) editor).sessionManager.recordChange(overlay);
        }
    }

    @Override
    public void onTouchUp(float rotation) {
        // With no overlay at touch down, task is null and touch up does nothing.
        if (task != null) {
            state.defaultRenderer.enabled = true;
            ((ProjectEditor) editor).editorView.invalidate();
            task.setNewOverlay(state);
            task = null;
            state = null;
        }
    }

    @Override
    public void onValueChanged(float newValue) {
        listener.onValueChanged(newValue);
    }
}
