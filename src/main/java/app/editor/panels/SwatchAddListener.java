/*
 * Connects a color picker to a preset swatch list for one sticker. Adjusting the color sends it
 * straight to the color listener. Confirming it applies the history action through the ViewUpdater
 * and adds the color as a new swatch at the front of the list.
 */
package app.editor.panels;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.overlay.EditorHost;
import app.history.HistoryAction;
import app.overlay.text.Sticker;
import app.ui.colorpicker.ExtendedSelectionListener;

public class SwatchAddListener
  implements ExtendedSelectionListener
{
  public final ColorPickerController.ColorSelectionListener listener;
  public final Sticker item;
  public final ViewUpdater factory;
  public final EditorHost host;
  public final HistoryAction panel;
  public final PresetColorAdapter adapterRef;
  public final RecyclerView recycler;
  
  public SwatchAddListener(ColorPickerController paramColorPickerController, ColorPickerController.ColorSelectionListener paramColorSelectionListener, Sticker paramSticker, ViewUpdater paramViewUpdater, EditorHost paramEditorHost, HistoryAction paramHistoryAction, PresetColorAdapter paramPresetColorAdapter, RecyclerView paramRecyclerView)
  {
    listener = paramColorSelectionListener;
    item = paramSticker;
    factory = paramViewUpdater;
    host = paramEditorHost;
    panel = paramHistoryAction;
    adapterRef = paramPresetColorAdapter;
    recycler = paramRecyclerView;
  }
  
  @Override
  public void onItemAdjusted(int paramInt)
  {
    listener.onColorSelected(item, paramInt);
  }
  
  @Override
  public void onItemSelected(int paramInt)
  {
    factory.applyState(host, panel, item);
    adapterRef.clearSelection();
    // The new color is inserted at index 0 and only that insert is announced, so existing rows
    // shift down by one without a full rebind.
    adapterRef.items.add(0, Integer.valueOf(paramInt));
    adapterRef.notifyItemInserted(0);
    // indexOf finds the first match, which is the color just put at index 0, so i is 0 + 2 = 2 and
    // position 2 is selected.
    int i = adapterRef.items.indexOf(Integer.valueOf(paramInt)) + 2;
    adapterRef.select(i, false);
    recycler.scrollToPosition(0);
  }
}
