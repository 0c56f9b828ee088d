/*
 * Places two fixed items, a color dropper and a color picker, ahead of the stored colors. It
 * translates between adapter positions and indices in items by adding or subtracting two, and it
 * blocks selection of the two fixed items.
 */
package app.editor.panels;

import app.colorpicker.Gradient;
import com.velvavo.videoeditor.R;

/**
 * Color adapter with two fixed leading items, the color dropper and the color picker;
 * all other positions are shifted by two.
 */
public class PresetColorAdapter extends ColorListAdapter {

    @Override
    public int getItemCount() {
        return super.getItemCount() + 2;
    }

    public PresetColorAdapter(int prefKey) {
        super(prefKey);
    }

    @Override
    public int indexOf(Integer val) {
        // A color that is not in the list gives -1 + 2 = 1, which is the picker's position and not
        // a valid color position.
        return items.indexOf(val) + 2;
    }

    @Override
    public void select(int position, boolean single) {
        // positions 0 and 1 (dropper and picker) are not selectable
        if (position < 2) return;
        // Because of the guard above, a missing color sent through selectItem reaches index 1 and
        // selects nothing.
        super.select(position, single);
    }

    @Override
    public void addItem(Integer val, int pos) {
        items.add(pos, val);
        // The item goes in at list index pos, but the insertion is reported at pos + 2 so the
        // fixed items keep their places.
        notifyItemInserted(pos + 2);
    }

    @Override
    public void selectItem(Integer val, boolean single) {
        Integer args = val;
        int index = items.indexOf(args) + 2;
        select(index, single);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return R.layout.color_dropper;
        else if (position == 1) return R.layout.color_picker;
        else return super.getItemViewType(position - 2);
    }

    @Override
    public Integer getSelectedItem() {
        int offset = getLastSelectedPosition() - 2;
        // When nothing is selected, or the last selected position is 0 or 1, the offset is
        // negative and the result is null.
        if (offset >= 0) return items.get(offset);
        return null;
    }

    @Override
    public Integer getColorAt(int position) {
        // Callers must pass an adapter position of 2 or more; positions 0 and 1 have no color
        // behind them.
        return items.get(position - 2);
    }

    @Override
    public Gradient getGradientAt(int position) {
        return super.getGradientAt(position - 2);
    }

    @Override
    public boolean isColorAt(int position) {
        return super.isColorAt(position - 2);
    }
}
