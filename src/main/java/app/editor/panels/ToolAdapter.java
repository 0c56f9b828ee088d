/*
 * List adapter for editor tool buttons, each showing a ToolItem's title and, when allowed, its
 * icon. The constructor flag picks the layout. True uses my_tool_btn and locks the icon setting;
 * false uses photo_tool_btn and lets setEnabledState turn icons on or off. Clicks report
 * ItemAction.ITEM with the holder's current position to the base adapter's listener, and binding
 * copies the base selection onto the title.
 */
package app.editor.panels;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvavo.videoeditor.R;
import app.editor.overlay.ToolItem;
import app.ui.recycler.ItemAction;
import app.ui.recycler.ItemListener;
import app.ui.recycler.SelectableListAdapter;

public class ToolAdapter<T extends ToolItem> extends SelectableListAdapter<T, RecyclerView.ViewHolder>
{
  /**
   * Starts true, so icons show until setEnabledState turns them off; a fixed adapter always keeps
   * it true.
   */
  public boolean enabled = true;
  public boolean fixed;
  public int layoutRes;
  
  public ToolAdapter(boolean paramBoolean)
  {
    fixed = paramBoolean;
    int i;
    if (paramBoolean) {
      i = R.layout.my_tool_btn;
    } else {
      i = R.layout.photo_tool_btn;
    }
    layoutRes = i;
  }
  
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt)
  {
    View localView = LayoutInflater.from(paramViewGroup.getContext()).inflate(layoutRes, paramViewGroup, false);
    ToolHolder localToolHolder = new ToolHolder(localView);
    localToolHolder.itemView.setOnClickListener(paramView -> {
      int i = localToolHolder.getAdapterPosition();
      // NO_POSITION: the holder has no current item, so the click is dropped.
      if (i == RecyclerView.NO_POSITION) {
        return;
      }
      ItemListener localItemListener = listener;
      if (localItemListener != null) {
        localItemListener.onItemAction(i, ItemAction.ITEM);
      }
    });
    return localToolHolder;
  }
  
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder paramViewHolder, int paramInt)
  {
    ToolHolder localToolHolder = (ToolHolder)paramViewHolder;
    super.onBindViewHolder(localToolHolder, paramInt);
    ToolItem localToolItem = (ToolItem)getItem(paramInt);
    localToolHolder.titleView.setText(localToolItem.getTitle());
    // Only the title gets the selected state here, not the whole row.
    localToolHolder.titleView.setSelected(selectedPositions.get(paramInt, false));
    ImageView localImageView = localToolHolder.iconView;
    // The layout may have no tool_image view. A disabled adapter shows titles only.
    if (localImageView != null)
    {
      if (enabled)
      {
        localImageView.setVisibility(View.VISIBLE);
        localToolHolder.iconView.setImageResource(localToolItem.getIconRes());
        return;
      }
      localImageView.setVisibility(View.GONE);
    }
  }
  
  public void setEnabledState(boolean paramBoolean)
  {
    if (fixed) {
      return;
    }
    // Only a real change calls notifyDataSetChanged, so repeating the same value rebinds nothing.
    // A change rebinds every row, because each row's icon visibility depends on this flag.
    if (enabled != paramBoolean)
    {
      enabled = paramBoolean;
      notifyDataSetChanged();
    }
  }
  
  public static class ToolHolder
    extends RecyclerView.ViewHolder
  {
    public TextView titleView;
    public ImageView iconView;
    
    public ToolHolder(View paramView)
    {
      super(paramView);
      titleView = ((TextView)paramView.findViewById(R.id.btn_main));
      iconView = ((ImageView)paramView.findViewById(R.id.tool_image));
    }
  }
}
