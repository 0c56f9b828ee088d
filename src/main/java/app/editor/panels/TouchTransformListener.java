/*
 * Turns touch gestures on a texture preview into moves and scale changes of the active text
 * overlay's texture. onGestureStart picks the overlay only if its state has a texture file and
 * opens a recorded change; pan and pointer-up calls act on it, and onGestureEnd commits the change
 * and resets, so each gesture is one undo step. With no suitable overlay the field stays null and
 * every later callback of that gesture does nothing.
 */
package app.editor.panels;

import com.solsavex.addtext.ui.TouchInterceptView;
import com.solsavex.addtext.ui.editor.TexturePreview;

import app.editor.ProjectEditor;
import app.history.OverlayChangeAction;
import app.overlay.text.TextOverlay;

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
        editor = ((ProjectEditor) owner.host).editorModel.getActiveTextOverlay();
        if (editor == null || !editor.state.hasTextureFile()) {
            editor = null;
            return;
        }
        action = ((ProjectEditor) owner.host).sessionManager.recordChange(editor);
        owner.positionTool.hideHighlight();
    }

    @Override
    public void onPan(float dx, float dy) {
        if (editor == null) {
            return;
        }
        editor.translateTexture(dx, dy);
        preview.invalidate();
    }

    @Override
    public void onPointerUp(float scale, float text) {
        if (editor == null) {
            return;
        }
        // Scale multiplies the current texture scale, e.g. 2 at scale 1.5 becomes 3.
        editor.setTextureScale(editor.state.textureScaleX * scale);
        preview.invalidate();
    }

    @Override
    public void onGestureEnd() {
        // The renderer is shown again after every gesture, while it was hidden only when a movable overlay was captured.
        owner.positionTool.showHighlightDelayed();
        // Commits only when the gesture had both a target and an open change.
        if (action != null && editor != null) {
            action.setNewOverlay(editor);
        }
        action = null;
        editor = null;
    }
}
