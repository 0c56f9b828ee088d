/*
 * Aligns the editor's active sticker on click by running SnapHelper.alignElement with flags (true,
 * false, true) inside an AlignHorizontalTask. When no sticker is active it does nothing.
 */
package app.editor.overlay;

import android.view.View;

import app.editor.ProjectEditor;
import app.history.OverlayChangeAction;
import app.geometry.SnapHelper;
import app.overlay.text.Sticker;

public class AlignHorizontalClick implements View.OnClickListener {
  public final OverlayController controller;
  public AlignHorizontalClick(OverlayController controller) { this.controller = controller; }

  public static void applyHorizontalAlign(Sticker element) { SnapHelper.alignElement(element, true, false, true); }

  @Override
  public void onClick(View v) {
    Sticker overlay = ((ProjectEditor) controller.owner).editorModel.activeOverlay;
    if (overlay != null) {
      AlignHorizontalTask task = new AlignHorizontalTask(overlay);
      // The change is recorded before the task runs and receives the aligned sticker afterwards,
      // and then the editor view is redrawn.
      OverlayChangeAction action = ((ProjectEditor) controller.owner).sessionManager.recordChange(overlay);
      task.run();
      action.setNewOverlay(overlay);
      ((ProjectEditor) controller.owner).editorView.invalidate();
    }
  }
}
