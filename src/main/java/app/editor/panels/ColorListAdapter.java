/*
 * Backs a horizontal color strip: the positions hold the solid colors from items first, then the
 * custom gradients. getItemViewType, getColorAt, getGradientAt and isColorAt all split positions
 * at items.size(), so a position maps to a color or to a gradient, never both. Clicks report the
 * position to the listener and then select it, and binding draws the selected swatch differently.
 * With 10 colors and 3 gradients, getItemCount is 13 and position 11 is customColors.get(1).
 */
package app.editor.panels;

import android.content.res.ColorStateList;
import android.graphics.Color;
import androidx.core.widget.ImageViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.colorpicker.Gradient;
import app.core.BaseApplication;
import app.core.R;
import app.editor.overlay.EditorUtils;
import app.ui.recycler.ItemAction;
import app.ui.recycler.SelectableListAdapter;
import app.util.LogMessage;

import com.solsavex.common.GradientView;

import java.util.ArrayList;
import java.util.List;

public class ColorListAdapter extends SelectableListAdapter<Integer, RecyclerView.ViewHolder> {

    public final List<Gradient> customColors;

    /**
     * Loads the colors from the resource id through EditorUtils.getIntList and starts with an
     * empty, modifiable gradient list.
     */
    public ColorListAdapter(int textColors) {
        this(textColors, new ArrayList<>());
    }

    /**
     * Colors are added before customColors is set, so the custom list plays no part in this
     * constructor's addAll.
     */
    public ColorListAdapter(int textColors, List<Gradient> customColors) {
        super();
        List<Integer> list = EditorUtils.getIntList(BaseApplication.appContext, textColors);
        addAll(list);
        this.customColors = customColors;
    }

    public ColorListAdapter(List<Integer> gradient, List<Gradient> customColors) {
        super();
        addAll(gradient);
        this.customColors = customColors;
    }

    @Override
    public int getItemCount() {
        // Colors and gradients share one position range, colors first.
        return items.size() + customColors.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than just_view, including the transparent checker layout, gets a
        // GradientViewHolder.
        RecyclerView.ViewHolder holder;
        if (viewType == R.layout.just_view) {
            ColorListAdapter.IconViewHolder iconViewHolder;
            iconViewHolder = new ColorListAdapter.IconViewHolder(LogMessage.inflate(parent, viewType, parent, false));
            holder = iconViewHolder;
        } else {
            holder = new GradientViewHolder(LogMessage.inflate(parent, viewType, parent, false));
        }
        // The listener is told before select runs, so at that moment it still sees the previous
        // selection. The position is read on each click, not at creation, so it stays right after
        // items are inserted or moved.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemAction(holder.getAdapterPosition(), ItemAction.ITEM);
            }
            select(holder.getAdapterPosition(), true);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Only just_view and just_gradient rows are bound; transparent checker rows keep their
        // layout as inflated.
        int viewType = getItemViewType(position);
        if (viewType == R.layout.just_view) {
            ColorListAdapter.IconViewHolder holder1 = (ColorListAdapter.IconViewHolder) holder;
            Integer item = getColorAt(position);
            // A selected color shows its tint on the icon over a gray backing, and black uses
            // lighter gray so the icon stays visible. Unselected rows fill with the color itself.
            if (selectedPositions.get(position, false)) {
                holder1.itemView.setBackgroundColor(item == Color.BLACK ? Color.GRAY : Color.DKGRAY);
                holder1.icon.setVisibility(View.VISIBLE);
                ImageViewCompat.setImageTintList(holder1.icon, ColorStateList.valueOf(item));
            }
            else {
                holder1.itemView.setBackgroundColor(item);
                holder1.icon.setVisibility(View.GONE);
            }
        }
        else if (viewType == R.layout.just_gradient) {
            ColorListAdapter.GradientViewHolder holder1 = (ColorListAdapter.GradientViewHolder) holder;
            Gradient item = getGradientAt(position);
            holder1.gradientView.setLinearGradient(item);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Colors equal to Color.TRANSPARENT get the checker layout; every position past the colors
        // is a gradient.
        return position < items.size() ? (items.get(position) == Color.TRANSPARENT ?
                R.layout.transparent_checkers : R.layout.just_view) : R.layout.just_gradient;
    }

    /**
     * Gradient positions fall back to Color.WHITE instead of throwing.
     */
    public Integer getColorAt(int position) {
        if (isColorAt(position)) {
            return items.get(position);
        }
        return Color.WHITE;
    }

    public Gradient getGradientAt(int position) {
        // Color positions give null; position 12 with 10 colors reads customColors.get(2).
        return position >= items.size() ? customColors.get(position - items.size()) : null;
    }

    public boolean isColorAt(int position) {
        return position < items.size();
    }

    public static class GradientViewHolder extends RecyclerView.ViewHolder {

        public GradientView gradientView;

        public GradientViewHolder(View itemView) {
            super(itemView);
            gradientView = itemView.findViewById(R.id.gradient_view);
        }
    }

    public static class IconViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;

        public IconViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.settings_icon);
        }
    }
}
