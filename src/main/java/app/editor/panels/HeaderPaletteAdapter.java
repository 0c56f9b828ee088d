/*
 * A color adapter that gives one position, headerPosition, view type 1 and enlarges that cell's
 * circle by 1.2 in both directions around a set pivot.
 */
package app.editor.panels;

import android.view.ViewGroup;

import app.editor.overlay.EditorUtils;

public class HeaderPaletteAdapter extends ColorAdapter {
    public final int headerPosition;
    public final int pivotX;

    public HeaderPaletteAdapter(ColorPanelBinder colorPanelBinder, int[] presetColors, int id, int headerPosition, int pivotX) {
        super(presetColors, id);
        this.headerPosition = headerPosition;
        this.pivotX = pivotX;
    }

    @Override
    public ColorAdapter.ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ColorAdapter.ColorViewHolder holder = super.onCreateViewHolder(parent, viewType);
        // Scaling is set once when the holder is created; RecyclerView pools holders by view type,
        // so a scaled type 1 holder is never reused for an ordinary cell.
        if (viewType == 1) {
            holder.circleView.setPivotX(pivotX);
            holder.circleView.setScaleX(1.2f);
            holder.circleView.setPivotY(EditorUtils.dpToPx(19.0f));
            holder.circleView.setScaleY(1.2f);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == this.headerPosition) {
            return 1;
        }
        return 0;
    }
}
