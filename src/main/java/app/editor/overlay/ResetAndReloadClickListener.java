/*
 * A click re-initializes the active media's cached TransformTool and then aligns its top handles;
 * it returns quietly when no media is active or no renderer is cached.
 */
package app.editor.overlay;

import android.view.View;

import app.editor.ProjectEditor;
import app.overlay.text.Sticker;
import app.rotate.TransformTool;

public class ResetAndReloadClickListener implements View.OnClickListener {
    public final ToolPanelController host;

    public ResetAndReloadClickListener(ToolPanelController host) {
        this.host = host;
    }

    @Override
    public void onClick(View view){
        ProjectEditor editor = (ProjectEditor) host.host;
        Sticker item = editor.editorModel.getActiveMedia();
        if (item == null) return;
        TransformTool tool = item.cachedRenderer;
        if(tool == null) return;

        // Initialization runs before the alignment, so the handles are aligned on the
        // re-initialized tool.
        tool.initialize();
        item.cachedRenderer.alignTopHandles();
    }
}
