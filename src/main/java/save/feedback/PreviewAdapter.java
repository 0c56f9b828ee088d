/*
 * Feeds a RecyclerView a fixed number of preview tiles, each inflated from one layout, with one
 * position marked as the error tile.
 */
package save.feedback;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velvavo.videoeditor.R;
import com.solsavex.common.SquareImageView;

/**
 * Square placeholder tiles; the tile at the selected position shows an error icon.
 */
public class PreviewAdapter extends RecyclerView.Adapter<PreviewViewHolder> {
  public final int itemWidth;
  public final int selectedPosition;
  public final int itemCount;

  public PreviewAdapter(int width, int position, int count) {
    itemWidth = width;
    selectedPosition = position;
    itemCount = count;
  }

  @Override
  public int getItemCount() {
    return itemCount;
  }

  @Override public PreviewViewHolder onCreateViewHolder(ViewGroup parent,
      int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.square_image_preview_2, parent, false);
    // Setting both dimensions to itemWidth makes every tile square, whatever size the layout
    // itself declares.
    itemView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemWidth));
    return new PreviewViewHolder(itemView);
  }

  @Override public void onBindViewHolder(PreviewViewHolder holder, int position) {
    // The cast requires the layout's root view to be a SquareImageView. Only selectedPosition
    // shows the error icon and is marked selected; if that position falls outside 0 to
    // itemCount-1, every tile gets a plain light-gray fill.
    if (position == selectedPosition) {
      ((SquareImageView)holder.itemView).setImageResource(R.drawable.ic_error_outline_black_24dp);
    } else {
      ((SquareImageView)holder.itemView).setImageDrawable(new ColorDrawable(Color.LTGRAY));
    }
    holder.itemView.setSelected(position == selectedPosition);
  }
}
