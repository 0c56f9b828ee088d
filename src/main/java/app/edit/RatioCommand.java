/*
 * Ratio change whose constructor applies the new ratio immediately and remembers the old one. Both
 * apply methods restore the old ratio, and only applyChecked with a true flag notifies background
 * listeners. Restoring does not swap values, so a repeated apply sets the same original ratio
 * again.
 */
package app.edit;

import com.velvavo.project.VideoProject;

import app.editor.EditorTool;

public class RatioCommand extends EditAction {

    public final float originalRatio;

    public RatioCommand(VideoProject project, float ratio) {
        this.originalRatio = project.getRatio();
        project.setRatio(ratio);
    }

    @Override
    public void apply(ProjectEditor editor) {
        editor.project.setRatio(originalRatio);
    }

    @Override
    public void applyChecked(ProjectEditor editor, boolean flag) {
        editor.project.setRatio(originalRatio);
        if (flag)
            editor.notifyChange(null, EditorTool.BACKGROUND);
    }
}
