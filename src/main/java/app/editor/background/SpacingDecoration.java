/*
 * Vertically centers the first adapter item inside the RecyclerView's padded height by giving it a
 * top offset and 10px of right spacing; every other item gets no offset.
 */
package app.editor.background;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    public SpacingDecoration(BackgroundTool backgroundTool) {
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        int viewLayoutPosition = lp.getViewLayoutPosition();
        outRect.set(0, 0, 0, 0);
        // Before the first layout the view's height is 0, so centering waits until the view has
        // been measured.
        if (view.getHeight() > 0 && parent.getChildAdapterPosition(view)==0) {
            outRect.set(0, (parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom() - view.getHeight())/2, 10, 0);
        }
    }
}
