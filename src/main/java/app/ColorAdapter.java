/*
 * Shows color swatches in a selectable list, where some positions use another layout, such as the
 * color picker or dropper entry, recorded in customLayouts. Tapping a swatch selects it and
 * reports its color to the listener as an ITEM action. Tapping a custom-layout row either opens a
 * color picker overlay or captures the video frame for a dropper inside the root view's overlay
 * parent. Without rootView, such a tap is forwarded as an IMAGE action carrying the layout id.
 */
package app;

import android.graphics.Color;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velvavo.glsurface.VideoBaseGlSurfaceView;
import com.velvavo.transcoder.App;
import com.velvavo.videoeditor.OverlayParentView;
import com.velvavo.videoeditor.R;
import com.solsavex.common.CircleView;

import app.editor.StorageUtils;
import app.ui.recycler.ItemAction;
import app.ui.recycler.SelectableListAdapter;
import app.ui.colorpicker.ExtendedSelectionListener;
import app.overlay.TargetOverlay;
import app.editor.overlay.EditorUtils;

public class ColorAdapter extends SelectableListAdapter<Integer, ColorAdapter.ColorViewHolder> {
    public View rootView;
    public final int mode;

    public ColorAdapter(int mode) {
        super();
        this.mode = mode;
    }

    /**
     * pos is the row's layout id (its view type), not an adapter position.
     */
    public void onSwatchTapped(ColorViewHolder holder, int pos, View itemView) {
        // With no listener, the tap is ignored entirely.
        if (listener == null) {
            return;
        }

        OverlayParentView parentView = rootView != null ? rootView.findViewById(R.id.view_overlays_parent) : null;

        // Without a root view or overlay parent, the tap is reported as an IMAGE action with the
        // holder position and the layout id.
        if (parentView != null && rootView != null) {
            if (pos == R.layout.color_picker) {
                View toolsView = rootView.findViewById(R.id.tools_panel);

                // The picker starts from the selected color, or black when nothing is selected.
                // Its height matches the tools panel, or 150 dp if that panel is not found.
                final int selectedColor = getSelectedItem() != null ? getSelectedItem() : Color.BLACK;
                final int toolsHeight = toolsView != null ? toolsView.getHeight() : StorageUtils.dpToPx(rootView.getContext(), 150.0F);
                final ExtendedSelectionListener listener = new ColorSelectionForwarder(this);
                parentView.addAnimatedView(EditorUtils.createColorPickerView(
                        rootView.getContext(),
                        toolsHeight,
                        selectedColor, listener), true);
            } else if (pos == R.layout.color_dropper) {
                // Clears existing overlays, then captures the current frame. The listener is
                // checked again inside the callback because the capture finishes later.
                parentView.removeAllViews();
                VideoBaseGlSurfaceView videoView = rootView.findViewById(R.id.video_v);

                videoView.captureBitmap(false, bitmap -> {
                    if (listener == null) {
                        return;
                    }

                    TargetOverlay view = new TargetOverlay(App.application);
                    // Each color picked on the frame is reported as an ITEM action at position 0.
                    view.show(bitmap, ((color, done) -> {
                        if (listener != null) {
                            listener.onItemAction(0, ItemAction.ITEM, color);
                        }
                    }));

                    parentView.addAnimatedView(view.overlayView, false);
                });
            }
        } else {
            listener.onItemAction(holder.getAdapterPosition(), ItemAction.IMAGE, pos);
        }
    }

    public void onSwatchSelected(ColorViewHolder itemHolder, View imageView) {
        if (listener == null) {
            return;
        }

        final int position = itemHolder.getAdapterPosition();
        // Tapping the already selected swatch does nothing, so the listener is not called twice
        // for the same color.
        if (isSelected(position)) {
            return;
        }

        select(position, true);
        listener.onItemAction(position, ItemAction.ITEM, getItem(position));
    }

    /**
     * Positions drawn from another layout than mode (the default swatch layout): position to
     * layout id. The layout id is also the row's view type.
     */
    public final SparseIntArray customLayouts = new SparseIntArray();

    @Override
    public int getItemViewType(int position) {
        // Any position not mapped in customLayouts uses the swatch layout in mode.
        return customLayouts.get(position, mode);
    }

    /**
     * Swatch rows select their color; rows of a custom layout hand their layout id to
     * onSwatchTapped.
     */
    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        ColorViewHolder holder = new ColorViewHolder(itemView);
        if (viewType == mode) {
            itemView.setOnClickListener(v -> onSwatchSelected(holder, v));
        } else {
            itemView.setOnClickListener(v -> onSwatchTapped(holder, viewType, v));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        Integer color = getItem(position);
        // Rows without a circle view, or positions with a null color, are left undrawn.
        if (holder.circleView != null && color != null) {
            holder.circleView.setFillColor(color);
        }
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        public final CircleView circleView;

        public ColorViewHolder(View itemView) {
            super(itemView);
            circleView = itemView.findViewById(R.id.circle_view);
        }
    }
}
