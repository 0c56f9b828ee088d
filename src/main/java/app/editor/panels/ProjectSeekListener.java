/*
 * Wraps a seek bar listener so that one drag becomes one history entry for the active overlay. The
 * first accepted progress event of a drag gets an edit record from the ViewUpdater and turns off
 * the sticker's default renderer; every accepted event goes on to the delegate. On release the
 * renderer is turned back on, the view is redrawn and the record is pushed to the session manager.
 * Both fields are then cleared for the next drag.
 */
package app.editor.panels;

import com.solsavex.addtext.ui.EditorSeekBar;

import app.editor.ProjectEditor;
import app.editor.overlay.EditorHost;
import app.history.HistoryAction;
import app.overlay.text.Sticker;

public class ProjectSeekListener
  implements EditorSeekBar.ProgressListener
{
  public Sticker activeItem;
  public HistoryAction activeEdit;
  public final EditorHost host;
  public final ViewUpdater factory;
  public final EditorSeekBar.ProgressListener delegate;
  
  public ProjectSeekListener(EditorHost paramEditorHost, ViewUpdater paramViewUpdater, EditorSeekBar.ProgressListener paramProgressListener)
  {
    host = paramEditorHost;
    factory = paramViewUpdater;
    delegate = paramProgressListener;
  }
  
  @Override
  public void onProgressChanged(int paramInt1, int paramInt2)
  {
    // Events whose first argument is 0 are ignored and neither start a record nor reach the
    // delegate.
    if (paramInt1 == 0) {
      return;
    }
    Sticker localSticker = ((ProjectEditor)host).editorModel.activeOverlay;
    if (localSticker == null) {
      return;
    }
    if (activeEdit == null)
    {
      activeEdit = factory.createState(localSticker);
      activeItem = localSticker;
      localSticker.defaultRenderer.enabled = false;
    }
    delegate.onProgressChanged(paramInt1, paramInt2);
  }
  
  @Override
  public void onTouchReleased()
  {
    Sticker localSticker = activeItem;
    if (localSticker != null)
    {
      localSticker.defaultRenderer.enabled = true;
      ((ProjectEditor)host).editorView.invalidate();
      activeItem = null;
    }
    HistoryAction localHistoryAction = activeEdit;
    if (localHistoryAction != null)
    {
      ((ProjectEditor)host).sessionManager.push(localHistoryAction);
      activeEdit = null;
    }
  }
}
