/*
 * Manages a row of color radio buttons. The constructor fills an empty container with one button
 * per entry in SwatchColors.colors, each tagged with its index. mode chooses whether tags map into
 * colors or altColors, and selected holds a color value rather than an index. setValues refreshes
 * the buttons without animation, while clicks handled by RadioClickListener refresh them with
 * animation.
 */
package app.editor;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.LinearLayout;

import com.velvavo.transcoder.App;
import com.velvavo.views.RadioButton;

public class RadioStrip {

    public int mode;
    /**
     * Holds a color value; isNoneSelected treats 0 as no selection.
     */
    public int selected;
    public LinearLayout container;

    public Runnable onSelect;

    public RadioStrip(LinearLayout radioButtons) {
        this.container = radioButtons;
        // A container that already has children is left as it is, so buttons are not added a
        // second time.
        if (radioButtons != null && radioButtons.getChildCount() == 0) {
            for (int i = 0, count = SwatchColors.colors.length; i < count; i++) {
                RadioButton btn = new RadioButton(container.getContext());
                float sz = 24;
                btn.setSize(StorageUtils.dpToPx(App.application, sz));
                btn.setTag(i);
                // A width of 0 with weight 1/count splits the row evenly. For example, with 8
                // colors each button takes an eighth of the row.
                container.addView(btn, new LinearLayout.LayoutParams(StorageUtils.dpToPx(App.application, 0), LinearLayout.LayoutParams.MATCH_PARENT, 1f / count));
                btn.setOnClickListener(new RadioClickListener(this));
            }
        }
    }

    public void setValues(int mode, int selected) {
        this.mode = mode;
        this.selected = selected;
        updateButtons(false);
    }

    public final void updateButtons(boolean animate) {
        // Children that are not RadioButtons are skipped. Tags run up to colors.length - 1, so in
        // any mode other than 0, altColors must have at least that many entries.
        for (int i = 0, c = container.getChildCount(); i < c; i++) {
            final View v = container.getChildAt(i);
            if (!(v instanceof RadioButton)) {
                continue;
            }
            RadioButton btn = (RadioButton) v;
            int index = (int) btn.getTag();
            int value;
            if (mode == 0) {
                value = SwatchColors.colors[index];
            }
            else {
                value = SwatchColors.altColors[index];
            }
            // Buttons are matched by color value, so more than one could be checked if a table
            // repeats the selected color.
            boolean newState = this.selected == value;
            if (newState != btn.checked) {
                btn.checked = newState;
                // Progress animates over 200 ms only when animation is requested and the button is
                // attached. Otherwise any running animator is canceled and progress jumps straight
                // to 0 or 1.
                if (btn.attached && animate) {
                    btn.animator = ObjectAnimator.ofFloat(btn, "progress", newState ? 1 : 0);
                    btn.animator.setDuration(200);
                    btn.animator.start();
                } else {
                    if (btn.animator != null) {
                        btn.animator.cancel();
                    }
                    btn.setProgress(newState ? 1 : 0);
                }

            }

            int uncheckedColor;
            {
                int uc;
                // Index 0 always uses the fixed color 0xFFBFBFBF instead of its table entry,
                // whatever the mode.
                if (index == 0) {
                    uc = 0xFFBFBFBF;
                }
                else if (mode == 0) {
                    uc = SwatchColors.colors[index];
                }
                else {
                    uc = SwatchColors.altColors[index];
                }
                uncheckedColor = uc;
            }

            int checkedColor;
            {
                int cl;
                if (index == 0) {
                    cl = 0xFFBFBFBF;
                }
                else if (mode == 0) {
                    cl = SwatchColors.colors[index];
                }
                else {
                    cl = SwatchColors.altColors[index];
                }
                checkedColor = cl;
            }

            btn.uncheckedColor = uncheckedColor;
            btn.checkedColor = checkedColor;
            btn.invalidate();
        }
    }

    public boolean isNoneSelected() {
        return selected == 0;
    }
}
