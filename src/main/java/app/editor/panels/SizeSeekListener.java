/*
 * On each change, writes the seek bar's second value into the radius of the active overlay's shape
 * style, found through WheelPanel.resolveState, and applies it with setFilter; with no active
 * overlay the change is ignored.
 */
package app.editor.panels;

import app.editor.ProjectEditor;
import app.overlay.EditorSeekBarAdapter;
import app.overlay.text.ShapeStyle;
import app.overlay.text.Sticker;

public class SizeSeekListener
  extends EditorSeekBarAdapter
{
  public final WheelPanel owner;
  
  public SizeSeekListener(WheelPanel paramWheelPanel)
  {
    owner = paramWheelPanel;
  }
  
  @Override
  public void onProgressChanged(int paramInt1, int paramInt2)
  {
    Sticker localSticker = ((ProjectEditor)owner.host).editorModel.activeOverlay;
    if (localSticker != null)
    {
      ShapeStyle localShapeStyle = WheelPanel.resolveState(owner, localSticker);
      localShapeStyle.radius = paramInt2;
      localSticker.setFilter(localShapeStyle);
    }
  }
}
