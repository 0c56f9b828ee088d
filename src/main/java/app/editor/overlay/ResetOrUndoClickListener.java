/*
 * When the active media's renderer is a TransformTool, a click re-initializes the cached renderer
 * and then aligns the bottom handles of the live renderer.
 */
package app.editor.overlay;

import android.view.View;

import app.editor.ProjectEditor;
import app.overlay.text.Sticker;
import app.rotate.TransformTool;

public class ResetOrUndoClickListener implements View.OnClickListener {
    public final ToolPanelController host;

    public ResetOrUndoClickListener(ToolPanelController host) {
        this.host = host;
    }

    @Override
    public void onClick(View view){
        ProjectEditor editor = (ProjectEditor) host.host;
        Sticker item = editor.editorModel.getActiveMedia();
        if (item == null || !(item.renderer instanceof TransformTool)) return;

        TransformTool tool = item.cachedRenderer;
        tool.initialize();

        // The instanceof check above makes this cast succeed, and the handle change goes to the
        // live renderer rather than the cached one.
        tool = (TransformTool) item.renderer;
        tool.alignBottomHandles();
    }
}
