/*
 * Aligns the editor's active sticker on click by running SnapHelper.alignElement with flags
 * (false, true, true) inside an AlignVerticalTask. When no sticker is active it does nothing.
 */
package app.editor.overlay;

import android.view.View;

import app.editor.ProjectEditor;
import app.history.OverlayChangeAction;
import app.geometry.SnapHelper;
import app.overlay.text.Sticker;

public class AlignVerticalClick implements View.OnClickListener {
  public final OverlayController controller;
  public AlignVerticalClick(OverlayController controller) { this.controller = controller; }

  public static void applyVerticalAlign(Sticker element) { SnapHelper.alignElement(element, false, true, true); }

  @Override
  public void onClick(View v) {
    Sticker overlay = ((ProjectEditor) controller.owner).editorModel.activeOverlay;
    if (overlay != null) {
      AlignVerticalTask task = new AlignVerticalTask(overlay);
      // The change is recorded before the task runs and receives the aligned sticker afterwards,
      // and then the editor view is redrawn.
      OverlayChangeAction action = ((ProjectEditor) controller.owner).sessionManager.recordChange(overlay);
      task.run();
      action.setNewOverlay(overlay);
      ((ProjectEditor) controller.owner).editorView.invalidate();
    }
  }
}
