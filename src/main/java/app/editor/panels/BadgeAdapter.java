/*
 * Shows ToolItem titles as tool buttons and reports each tap as ItemAction.ITEM with the adapter
 * position. onCreateViewHolder inflates the my_tool_btn layout and attaches the click handler once
 * per holder. onBindViewHolder fills in the title and copies the selection kept in the base
 * adapter's selectedPositions onto both the title and the row. BadgeHolder caches the title and
 * badge views found in that layout.
 */
package app.editor.panels;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvavo.videoeditor.R;
import app.editor.overlay.ToolItem;
import app.ui.recycler.ItemAction;
import app.ui.recycler.ItemListener;
import app.ui.recycler.SelectableListAdapter;

public class BadgeAdapter<T extends ToolItem>
  extends SelectableListAdapter<T, RecyclerView.ViewHolder>
{
  public BadgeAdapter()
  {
    new SparseBooleanArray();
  }
  
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt)
  {
    View localView = LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.my_tool_btn, paramViewGroup, false);
    BadgeHolder localBadgeHolder = new BadgeHolder(localView);
    // The listener is read at click time, so one set later still receives clicks.
    localBadgeHolder.itemView.setOnClickListener(paramView -> {
      // The position is read when the click happens, not when the holder is made, so a holder
      // reused for another row reports its current position.
      int i = localBadgeHolder.getAdapterPosition();
      if (i == RecyclerView.NO_POSITION) {
        return;
      }
      ItemListener localItemListener = listener;
      if (localItemListener != null) {
        localItemListener.onItemAction(i, ItemAction.ITEM);
      }
    });
    return localBadgeHolder;
  }
  
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder paramViewHolder, int paramInt)
  {
    BadgeHolder localBadgeHolder = (BadgeHolder)paramViewHolder;
    super.onBindViewHolder(localBadgeHolder, paramInt);
    TextView localTextView = localBadgeHolder.titleView;
    ToolItem localToolItem = (ToolItem)getItem(paramInt);
    // A position that was never selected reads as false, so new rows start unselected.
    boolean bool = selectedPositions.get(paramInt, false);
    localTextView.setText(localToolItem.getTitle());
    localTextView.setSelected(bool);
    // The title and the row get the same selected state, so any state-dependent drawable on either
    // one follows the selection.
    localBadgeHolder.itemView.setSelected(bool);
  }
  
  public static class BadgeHolder
    extends RecyclerView.ViewHolder
  {
    public TextView titleView;
    public View badgeView;
    
    public BadgeHolder(View paramView)
    {
      super(paramView);
      titleView = ((TextView)paramView.findViewById(R.id.btn_main));
      badgeView = paramView.findViewById(R.id.badge_new);
    }
  }
}
