/*
 * Sets the project's effects to the stored object and notifies filter-tool listeners.
 */
package app.edit;

import com.velvavo.project.Effects;

import app.editor.EditorTool;

public class EffectsCommand extends EditAction {

    public Effects effects;

    public EffectsCommand(Effects effects) {
        this.effects = effects;
    }

    @Override
    public void apply(ProjectEditor editor) {
        editor.project.setEffects(effects);
        editor.notifyChange(null, EditorTool.FILTER);
    }
}
