/*
 * Turns wheel movement into scale changes on the active overlay's shape style, measuring each step
 * from the owner's last wheel value, baseValueA.
 */
package app.editor.panels;

import com.solsavex.addtext.wheel.WheelView;

import app.editor.ProjectEditor;
import app.overlay.text.ShapeStyle;
import app.overlay.text.Sticker;

public class WheelRotateListener
  extends WheelView.OnWheelChangeAdapter
{
  public final WheelPanel owner;
  
  public WheelRotateListener(WheelPanel paramWheelPanel)
  {
    owner = paramWheelPanel;
  }
  
  @Override
  public void onValueChanged(float paramFloat)
  {
    Sticker localSticker = ((ProjectEditor)owner.host).editorModel.activeOverlay;
    if (localSticker != null)
    {
      ShapeStyle localShapeStyle = WheelPanel.resolveState(owner, localSticker);
      float f2 = localShapeStyle.scaleX;
      float f1 = localShapeStyle.scaleY;
      // Equal scales are shifted by the delta, unequal ones are multiplied by it.
      if (f2 == f1)
      {
        // Example: baseValueA 100 and a new value of 110 give a step of 0.1, so equal scales of
        // 1.0 become 1.1 each.
        float f3 = (paramFloat - owner.baseValueA) / 100.0F;
        localShapeStyle.scaleX = (f2 + f3);
        localShapeStyle.scaleY = (f1 + f3);
      }
      else
      {
        // The same step gives a factor of 1.1 here, so scales of 1.0 and 2.0 become 1.1 and 2.2
        // and keep their ratio.
        float f3 = (paramFloat - owner.baseValueA) / 100.0F + 1.0F;
        localShapeStyle.scaleX = (f2 * f3);
        localShapeStyle.scaleY = (f1 * f3);
      }
      localSticker.setFilter(localShapeStyle);
    }
    // The base moves even when there is no active overlay, so the next step is measured from this
    // value.
    owner.baseValueA = paramFloat;
  }
}
