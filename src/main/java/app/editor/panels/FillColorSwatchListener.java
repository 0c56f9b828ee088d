/*
 * Applies a colour picker's results to a text overlay's fill. While the user drags, each adjusted
 * colour goes to the owning panel's applyColor. A final pick records the prepared change action in
 * the editor history and adds the colour at the front of the swatch list.
 */
package app.editor.panels;

import androidx.recyclerview.widget.RecyclerView;

import com.solsavex.common.CircleView;

import app.editor.ProjectEditor;
import app.history.OverlayChangeAction;
import app.overlay.text.TextOverlay;
import app.ui.colorpicker.ExtendedSelectionListener;

public class FillColorSwatchListener
  implements ExtendedSelectionListener
{
  public final TextToolsPanel owner;
  public final TextOverlay item;
  public final CircleView firstCircle;
  public final CircleView secondCircle;
  public final OverlayChangeAction action;
  public final ColorListAdapter adapter;
  public final RecyclerView recycler;
  
  public FillColorSwatchListener(TextToolsPanel paramTextToolsPanel, TextOverlay paramTextOverlay, CircleView paramCircleView1, CircleView paramCircleView2, OverlayChangeAction paramOverlayChangeAction, ColorListAdapter paramColorListAdapter, RecyclerView paramRecyclerView)
  {
    owner = paramTextToolsPanel;
    item = paramTextOverlay;
    firstCircle = paramCircleView1;
    secondCircle = paramCircleView2;
    action = paramOverlayChangeAction;
    adapter = paramColorListAdapter;
    recycler = paramRecyclerView;
  }
  
  @Override
  public void onItemAdjusted(int paramInt)
  {
    // Runs on every adjustment during picking and only repaints through applyColor with false as
    // its flag; nothing is pushed to history from here.
    owner.applyColor(item, paramInt, false, firstCircle, secondCircle);
  }
  
  @Override
  public void onItemSelected(int paramInt)
  {
    // The overlay is set before the action is added to history, so the entry holds the changed
    // overlay.
    action.setNewOverlay(item);
    ((ProjectEditor)owner.host).sessionManager.push(action);
    // Inserting at index 0 and notifying that single insertion shifts the old swatches down
    // without rebinding them; scrolling to 0 then brings the new one into view.
    adapter.items.add(0, Integer.valueOf(paramInt));
    adapter.notifyItemInserted(0);
    // Here the new color is selected at items index 0, with no offset.
    adapter.select(0, false);
    recycler.scrollToPosition(0);
  }
}
