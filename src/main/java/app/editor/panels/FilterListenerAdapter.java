/*
 * Narrows a Sticker color listener to text overlays. Color and gradient picks reach the delegate
 * only when the sticker is a TextOverlay and are dropped for any other sticker. The controller
 * passed to the constructor is not kept.
 */
package app.editor.panels;

import app.colorpicker.Gradient;
import app.overlay.text.Sticker;
import app.overlay.text.TextOverlay;

public class FilterListenerAdapter
  implements ColorPickerController.ColorSelectionListener<Sticker>
{
  public final ColorPickerController.ColorSelectionListener delegate;
  
  public FilterListenerAdapter(ColorPickerController paramColorPickerController, ColorPickerController.ColorSelectionListener paramColorSelectionListener)
  {
    delegate = paramColorSelectionListener;
  }
  
  @Override
  public void onColorSelected(Sticker paramSticker, int paramInt)
  {
    if ((paramSticker instanceof TextOverlay)) {
      delegate.onColorSelected((TextOverlay)paramSticker, paramInt);
    }
  }
  
  @Override
  public void onGradientSelected(Sticker paramSticker, Gradient paramGradient)
  {
    if ((paramSticker instanceof TextOverlay)) {
      delegate.onGradientSelected((TextOverlay)paramSticker, paramGradient);
    }
  }
}
