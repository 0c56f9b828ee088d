/*
 * Puts a picker tile in front of the swatches of ColorSwatchAdapter. Position 0 gets its own view
 * type, and every other position is shifted back by one when items are read. Tapping the tile
 * builds a color picker view seeded with the selected color and sized to the tools panel, then
 * adds it to the overlay parent. Changes made in the picker reach the adapter's listener through
 * ColorSelectionCallback.
 */
package app.editor.color;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvavo.videoeditor.OverlayParentView;
import com.velvavo.videoeditor.R;

import app.editor.StorageUtils;
import app.editor.overlay.EditorUtils;
import app.ui.swatches.ColorSwatchAdapter;

/**
 * {@link ColorSwatchAdapter} whose first item opens a color picker.
 */
public class ColorPickerAdapter extends ColorSwatchAdapter {

    /**
     * Serves as both the layout to inflate and the view type, so the value returned by
     * getItemViewType for position 0 leads straight to the picker branch of onCreateViewHolder.
     */
    public int itemLayoutId2 = R.layout.color_picker;

    public ColorPickerAdapter(int layoutId, int selectionMode) {
        super(layoutId, selectionMode);
    }

    @Override
    public SwatchHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Only the tile's view type is inflated here, and the click listener is attached once at
        // creation; every other view type goes to the superclass.
        if (viewType == itemLayoutId2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId2, parent, false);
            view.setOnClickListener(v -> {
                View rootView = parent.getRootView();
                View toolsPanel = rootView.findViewById(R.id.tools_panel);
                // With no selection the picker opens on black.
                int colour = getSelectedItem() != null ? getSelectedItem() : Color.BLACK;
                // Falls back to 150dp converted to pixels when the hierarchy has no tools panel.
                int height = toolsPanel != null ? toolsPanel.getHeight() : StorageUtils.dpToPx(parent.getContext(), 150f);
                View colourPicker = EditorUtils.createColorPickerView(parent.getContext(), height, colour, new ColorSelectionCallback(this));
                OverlayParentView overlays = rootView.findViewById(R.id.view_overlays_parent);
                // Without an overlay parent the picker view is still built but is never shown.
                if (overlays != null)
                    overlays.addAnimatedView(colourPicker, true);
            });
            return new SwatchHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SwatchHolder holder, int position) {
        // Position 0 is not bound; the tile needs no per-position data.
        if (position > 0) {
            super.onBindViewHolder(holder, position);
            // A selected swatch is scaled to 1.2 on both axes and any other to 1.0; both lines
            // test the same selectedPositions entry.
            holder.swatchView.setScaleX(selectedPositions.get(position, false) ? 1.2f : 1.0f);
            holder.swatchView.setScaleY(!selectedPositions.get(position, false) ? 1.0f : 1.2f);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? itemLayoutId2 : 0;
    }

    @Override
    public Integer getItem(int position) {
        // Adapter position 1 reads the superclass's item 0, because the tile takes position 0.
        return super.getItem(position - 1);
    }
}
