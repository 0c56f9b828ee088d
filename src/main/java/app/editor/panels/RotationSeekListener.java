/*
 * Maps seek bar progress to the active text overlay's gradient angle.
 */
package app.editor.panels;

import com.solsavex.addtext.ui.EditorSeekBar;

import app.editor.ProjectEditor;
import app.overlay.text.TextOverlay;

public class RotationSeekListener
  implements EditorSeekBar.ProgressListener
{
  public final TextToolsPanel owner;
  
  public RotationSeekListener(TextToolsPanel paramTextToolsPanel)
  {
    owner = paramTextToolsPanel;
  }
  
  @Override
  public void onProgressChanged(int paramInt1, int paramInt2)
  {
    TextOverlay localTextOverlay = ((ProjectEditor)owner.host).editorModel.getActiveTextOverlay();
    if (localTextOverlay != null) {
      // Adding 270 and wrapping at 360 shifts the scale by a quarter turn: progress 0 gives 270,
      // 90 gives 0 and 180 gives 90.
      localTextOverlay.setGradientDegree((paramInt2 + 270) % 360);
    }
  }
  
  @Override
  public void onTouchReleased() {}
}
