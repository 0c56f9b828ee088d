/*
 * Plain view holder that only wraps a preview tile view for PreviewAdapter.
 */
package save.feedback;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class PreviewViewHolder extends RecyclerView.ViewHolder {
  public PreviewViewHolder(View itemView) {
    super(itemView);
  }
}
