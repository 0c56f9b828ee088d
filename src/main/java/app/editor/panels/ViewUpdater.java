/*
 * Splits recording an edit into two steps: createState captures a history action from a sticker,
 * and applyState later completes it and pushes it onto the ProjectEditor's session history.
 * colorUpdater builds OverlayChangeAction entries and textUpdater builds ToolStateEdit entries.
 */
package app.editor.panels;

import app.editor.ProjectEditor;
import app.editor.overlay.EditorHost;
import app.history.HistoryAction;
import app.history.OverlayChangeAction;
import app.overlay.text.Sticker;

public abstract class ViewUpdater<T extends HistoryAction> {

    public static ViewUpdater<OverlayChangeAction> colorUpdater = new ViewUpdater() {
        @Override
        public HistoryAction createState(Sticker overlay) {
            // A null sticker yields OverlayChangeAction.EMPTY instead of a new action.
            return overlay != null ? new OverlayChangeAction(overlay) : OverlayChangeAction.EMPTY;
        }

        @Override
        public void applyState(EditorHost editor, HistoryAction state, Sticker model) {
            OverlayChangeAction action = (OverlayChangeAction) state;
            // The editor and the new overlay are set before the push, and the editor must be a
            // ProjectEditor for the cast.
            action.editor = editor;
            action.setNewOverlay(model);
            ((ProjectEditor) editor).sessionManager.push(action);
        }
    };

    public static ViewUpdater<ToolStateEdit> textUpdater = new ViewUpdater() {
        @Override
        public HistoryAction createState(Sticker overlay) {
            return new ToolStateEdit(overlay);
        }

        @Override
        public void applyState(EditorHost editor, HistoryAction state, Sticker model) {
            // Unlike colorUpdater, the model argument is not used; the action is pushed as it was
            // created.
            ToolStateEdit action = (ToolStateEdit) state;
            ((ProjectEditor) editor).sessionManager.push(action);
        }
    };


    public abstract T createState(Sticker overlay);

    public abstract void applyState(EditorHost editor, T state, Sticker model);
}
