/*
 * Handles a click on one of the transform panel's predefined buttons. When the active media's
 * renderer is a TransformTool, it reinitializes the media's cached renderer and then resets the
 * tool's bottom handles. With no active media, or any other renderer, the click does nothing.
 */
package app.editor.overlay;

import android.view.View;

import app.editor.ProjectEditor;
import app.overlay.text.Sticker;
import app.rotate.TransformTool;

public class PredefinedEffectClickListener implements View.OnClickListener {
    public final ToolPanelController controller;

    public PredefinedEffectClickListener(ToolPanelController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        Sticker selected = ((ProjectEditor) controller.host).editorModel.getActiveMedia();
        if (selected != null && selected.renderer instanceof TransformTool) {
            selected.cachedRenderer.initialize();
            TransformTool transformTool = (TransformTool) selected.renderer;
            transformTool.resetBottomHandles();
        }
    }
}
