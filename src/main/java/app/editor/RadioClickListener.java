/*
 * Handles a tap on one of a RadioStrip's buttons. The button's tag indexes the color table chosen
 * by the strip's mode, that color becomes the selection, the buttons update with animation, and
 * onSelect runs.
 */
package app.editor;

import android.view.View;

import com.velvavo.views.RadioButton;

public class RadioClickListener implements View.OnClickListener {
    public final RadioStrip owner;

    public RadioClickListener(RadioStrip owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        RadioButton btn = (RadioButton) v;
        if (owner.mode == 0) {
            owner.selected = SwatchColors.colors[(int) btn.getTag()];
        }
        else {
            owner.selected = SwatchColors.altColors[(int) btn.getTag()];
        }
        owner.updateButtons(true);
        owner.onSelect.run();
    }

}
