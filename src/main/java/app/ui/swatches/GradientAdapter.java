/*
 * Lists preset linear gradients and, when rotatable, turns the chosen gradient in 45-degree steps
 * on repeated taps. rotationDegrees is shared by all items. Tapping the selected item adds 45,
 * tapping another item resets it to 0, and binding uses it to turn the arrow on the selected row.
 */
package app.ui.swatches;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.colorpicker.Gradient;
import app.ui.recycler.ItemAction;
import app.ui.recycler.SelectableListAdapter;

import com.solsavex.common.GradientView;

public class GradientAdapter extends SelectableListAdapter {
    public final int baseRotation;
    public final int itemLayoutId;
    public final boolean rotatable;
    public int rotationDegrees;
    public final int arrowOffset;

    public GradientAdapter(int layoutId, int rot, boolean rotatable) {
        itemLayoutId = layoutId;
        baseRotation = rot;
        this.rotatable = rotatable;
        this.arrowOffset = 0;
        addAll(Gradient.PRESETS);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GradientHolder holder = new GradientHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false));

        holder.itemView.setOnClickListener(v -> {
            if (listener == null) return;
            final int pos = holder.getAdapterPosition();
            Gradient grad = getItem(pos);
            // A null item ends the click with no selection change and no listener call.
            if (grad == null) return;

            if (rotatable) {
                if (isSelected(pos)) {
                    rotationDegrees += 45;
                    // The copy carries the turned angle, so the stored preset is left alone.
                    // Example with baseRotation 90: the first repeat tap gives 90 - 45 = 45, and
                    // the third gives 90 - 135 = -45, because Java's % keeps the sign.
                    grad = new Gradient(grad.startColor, grad.endColor, grad.angle);
                    grad.angle = (baseRotation - rotationDegrees) % 360;
                } else
                    rotationDegrees = 0;
                select(pos, true);
            }
            listener.onItemAction(pos, ItemAction.ITEM, grad);
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        GradientHolder holder = (GradientHolder) viewHolder;
        super.onBindViewHolder(holder, position);
        if (position == -1) return;

        if (rotatable) {
            // The arrow shows only on a selected row. In a non-rotatable list, this code never
            // touches arrow visibility.
            if (selectedPositions.get(position, false)) {
                holder.directionUpButton.setVisibility(View.VISIBLE);
                holder.directionUpButton.setRotation(rotationDegrees % 360 + arrowOffset);
            } else
                holder.directionUpButton.setVisibility(View.GONE);
        }

        holder.gradientView.setLinearGradient(getItem(position));
    }

    @Override
    public Gradient getItem(int position) {
        Gradient grad = (Gradient) super.getItem(position);
        if (grad == null) return null;
        // Every read overwrites the returned gradient's angle with baseRotation, replacing any
        // angle set earlier on that object.
        grad.angle = baseRotation;
        return grad;
    }

    public static class GradientHolder extends RecyclerView.ViewHolder {
        public GradientView gradientView;
        public ImageView directionUpButton;

        public GradientHolder(View view) {
            super(view);

            gradientView = view.findViewById(R.id.gradient_view);
            directionUpButton = view.findViewById(R.id.direction_up_btn);
        }
    }
}
