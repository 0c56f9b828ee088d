/*
 * A click re-initializes the cached TransformTool of the editor's active media and adjusts no
 * handles afterward; a missing active media or missing cached renderer ends the click with no
 * effect.
 */
package app.editor.overlay;

import android.view.View;

import app.editor.ProjectEditor;
import app.overlay.text.Sticker;
import app.rotate.TransformTool;

public class ResetClickListener implements View.OnClickListener {
    public final ToolPanelController host;

    public ResetClickListener(ToolPanelController host) {
        this.host = host;
    }

    @Override
    public void onClick(View view){
        ProjectEditor editor = (ProjectEditor) host.host;
        Sticker item = editor.editorModel.getActiveMedia();
        if(item == null) return;

        TransformTool tool = item.cachedRenderer;
        if(tool == null) return;
        tool.initialize();
    }
}
