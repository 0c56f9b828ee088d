/*
 * When the active media's renderer is a TransformTool, a click re-initializes the media's cached
 * renderer and then resets the top handles on the live renderer.
 */
package app.editor.overlay;

import android.view.View;

import app.editor.ProjectEditor;
import app.overlay.text.Sticker;
import app.rotate.TransformTool;

public class ClearClickListener implements View.OnClickListener {
    public final ToolPanelController host;

    public ClearClickListener(ToolPanelController host) {
        this.host = host;
    }

    @Override
    public void onClick(View view){
        ProjectEditor editor = (ProjectEditor) host.host;
        Sticker item = editor.editorModel.getActiveMedia();
        if (item == null || !(item.renderer instanceof TransformTool)) return;
        TransformTool tool = item.cachedRenderer;
        tool.initialize();
        // Switches to the current renderer so the handle reset applies to it, not to the cached
        // one; the instanceof check above makes this cast succeed.
        tool = (TransformTool) item.renderer;
        tool.resetTopHandles();
    }
}
