package app.editor.panels;

import com.solsavex.addtext.ui.TouchInterceptView;
import com.solsavex.addtext.ui.editor.TexturePreview;

import app.editor.ProjectEditor;
import app.history.OverlayChangeAction;
import app.overlay.text.TextOverlay;

/**
 * One gesture moves or resizes one text overlay and is recorded as a single undoable change.
 */
public class TouchTransformListener implements TouchInterceptView.TouchObserver {
    public final TextToolsPanel owner;
    public final TexturePreview preview;
    public TextOverlay editor;
    public OverlayChangeAction action;


    public TouchTransformListener(TextToolsPanel owner, TexturePreview preview) {
        this.owner = owner;
        this.preview = preview;
    }

    @Override
    public void onGestureStart() {
        // The overlay is captured at gesture start; pans and scales keep going to it even if the
        // active overlay changes mid-gesture.
        editor = ((ProjectEditor) owner.host).editorModel.getActiveTextOverlay();
        if (editor == null || !editor.state.isMovable()) {
            editor = null;
            return;
        }
        action = ((ProjectEditor) owner.host).sessionManager.recordChange(editor);
        owner.positionTool.begin();
    }

    @Override
    public void onPan(float dx, float dy) {
        if (editor == null) {
            return;
        }
        editor.translate(dx, dy);
        preview.invalidate();
    }

    @Override
    public void onPointerUp(float scale, float text) {
        if (editor == null) {
            return;
        }
        // Scale multiplies the current size, e.g. 20 at scale 1.5 becomes 30.
        editor.setTextSize(editor.state.textSize * scale);
        preview.invalidate();
    }

    @Override
    public void onGestureEnd() {
        // end runs for every gesture, while begin ran only when a movable overlay was captured.
        owner.positionTool.end();
        if (action != null && editor != null) {
            action.setNewOverlay(editor);
        }
        action = null;
        editor = null;
    }
}
