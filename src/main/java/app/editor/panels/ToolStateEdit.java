/*
 * Undo/redo record for a sticker's shape style. The constructor stores the result of copy() on the
 * current style, or null when the sticker has no shape renderer. Undo and redo both call swapState
 * and then refresh the overlay, so one record flips between the two styles. The parcel creator and
 * writeToParcel carry no data.
 */
package app.editor.panels;

import android.os.Parcel;
import android.os.Parcelable;

import app.editor.ProjectEditor;
import app.history.HistoryAction;
import app.overlay.text.ShapeStyle;
import app.overlay.text.Sticker;

public class ToolStateEdit
  extends HistoryAction
{
  public static final Parcelable.Creator<ToolStateEdit> CREATOR = new Parcelable.Creator()
  {
    @Override
    public ToolStateEdit createFromParcel(Parcel paramAnonymousParcel)
    {
      return new ToolStateEdit();
    }
    
    @Override
    public ToolStateEdit[] newArray(int paramAnonymousInt)
    {
      return new ToolStateEdit[paramAnonymousInt];
    }
  };
  public ShapeStyle savedState;
  public Sticker target;
  
  public ToolStateEdit() {}
  
  public ToolStateEdit(Sticker paramSticker)
  {
    target = paramSticker;
    ShapeStyle localShapeStyle;
    if (paramSticker.shapeRenderer != null) {
      localShapeStyle = paramSticker.shapeRenderer.shape.copy();
    } else {
      localShapeStyle = null;
    }
    savedState = localShapeStyle;
  }
  
  // Applies the saved shape style and keeps the replaced one for the opposite step.
  public final void swapState()
  {
    ShapeStyle localShapeStyle1;
    if (target.shapeRenderer != null) {
      // The current style is read before setFilter runs, so savedState ends up holding what the
      // sticker used just before this step; null in either place stands for no shape renderer.
      localShapeStyle1 = target.shapeRenderer.shape;
    } else {
      localShapeStyle1 = null;
    }
    target.setFilter(savedState);
    savedState = localShapeStyle1;
  }
  
  @Override
  public int describeContents()
  {
    return 0;
  }
  
  @Override
  public void redo()
  {
    swapState();
    ((ProjectEditor)editor).stateHolder.refreshOverlay(target);
  }
  
  @Override
  public void undo()
  {
    swapState();
    ((ProjectEditor)editor).stateHolder.refreshOverlay(target);
  }
  
  @Override
  public void writeToParcel(Parcel paramParcel, int paramInt) {}
}
