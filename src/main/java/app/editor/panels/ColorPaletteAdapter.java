/*
 * Shows a color list with two fixed leading cells, a dropper at position 0 and a picker at
 * position 1, so every adapter position is two more than the item's index in items.
 */
package app.editor.panels;

import com.velvavo.videoeditor.R;

import app.colorpicker.Gradient;

import java.util.List;

public class ColorPaletteAdapter extends ColorListAdapter {
    public ColorPaletteAdapter(ColorPanelController colorPanelController, List<Integer> colorPalette, List<Gradient> customColors) {
        super(colorPalette, customColors);
    }

    @Override
    public void addItem(Integer item, int position) {
        Integer color = item;
        this.items.add(position, color);
        // An item added at list index 0 is announced at adapter position 2, just after the two
        // fixed cells.
        notifyItemInserted(position + 2);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return R.layout.color_dropper;
        if (position == 1)
            return R.layout.color_picker;

        // A stored color of 0 gets the checkered transparent layout; for example adapter position
        // 3 reads items index 1.
        return items.get(position - 2) == 0 ? R.layout.transparent_checkers : R.layout.just_view;
    }

    @Override
    public int getItemCount() {
        // plus 2 for extra color picker views
        return items.size() + 2;
    }

    @Override
    public Integer getItem(int position) {
        // minus 2 for extra color picker views
        if (position < 2)
            return -1;

        return super.getItem(position - 2);
    }

    @Override
    public Integer getColorAt(int position) {
        // Callers must pass a position of 2 or more, since the offset is subtracted without a
        // check.
        return super.getColorAt(position - 2);
    }
}
