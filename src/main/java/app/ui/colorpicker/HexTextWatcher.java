/*
 * Keeps a ColorPickerView in step with a hex text field. After each edit made while the field has
 * focus, the text is parsed into an ARGB int and sent to the picker if it differs from the current
 * color. Element 1 of the shared flags array is true only while that setColor call runs. Code
 * holding the same array can use it to tell picker changes that came from typing.
 */
package app.ui.colorpicker;

import android.text.Editable;
import android.text.TextWatcher;
import android.graphics.Color;
import android.widget.EditText;

import com.jaredrummler.android.colorpicker.ColorPickerView;

public class HexTextWatcher implements TextWatcher {

    public final boolean[] flags;
    public final EditText hexField;
    public final ColorPickerView picker;

    public HexTextWatcher(EditText hexField, ColorPickerView picker, boolean[] applyFlags) {
        this.hexField = hexField;
        this.picker = picker;
        flags = applyFlags;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Edits that arrive while the field is unfocused are ignored and never reach the picker.
        if (hexField.isFocused()) {
            final int newColor = parseColorString(s.toString());
            final int oldColor = picker.getColor();
            // Skipping equal colors avoids a redundant setColor. The true argument asks the picker
            // to notify its color listener.
            if (oldColor != newColor) {
                flags[1] = true;
                picker.setColor(newColor, true);
                flags[1] = false;
            }
        }
    }

    /**
     * Parses "#"-prefixed or bare hex as the colorpicker library's dialog does (its own parser is
     * private): 1-2 digits give blue, 3 one digit per channel, 4 green and blue, 5 red (1 digit),
     * green and blue, 6 RGB, 7 alpha (1 digit) and RGB, 8 ARGB; any other length gives all -1.
     */
    private static int parseColorString(String colorString) throws NumberFormatException {
        // b starts at 0, so the empty branch yields opaque black, 0xFF000000. A non-hex character
        // makes parseInt throw NumberFormatException.
        int a, r, g, b = 0;
        if (colorString.startsWith("#")) {
            colorString = colorString.substring(1);
        }
        if (colorString.length() == 0) {
            r = 0;
            a = 255;
            g = 0;
        } else if (colorString.length() <= 2) {
            a = 255;
            r = 0;
            b = Integer.parseInt(colorString, 16);
            g = 0;
        } else if (colorString.length() == 3) {
            a = 255;
            r = Integer.parseInt(colorString.substring(0, 1), 16);
            g = Integer.parseInt(colorString.substring(1, 2), 16);
            b = Integer.parseInt(colorString.substring(2, 3), 16);
        } else if (colorString.length() == 4) {
            a = 255;
            r = Integer.parseInt(colorString.substring(0, 2), 16);
            g = r;
            r = 0;
            b = Integer.parseInt(colorString.substring(2, 4), 16);
        } else if (colorString.length() == 5) {
            a = 255;
            r = Integer.parseInt(colorString.substring(0, 1), 16);
            g = Integer.parseInt(colorString.substring(1, 3), 16);
            b = Integer.parseInt(colorString.substring(3, 5), 16);
        } else if (colorString.length() == 6) {
            a = 255;
            r = Integer.parseInt(colorString.substring(0, 2), 16);
            g = Integer.parseInt(colorString.substring(2, 4), 16);
            b = Integer.parseInt(colorString.substring(4, 6), 16);
        } else if (colorString.length() == 7) {
            // One alpha digit gives at most 15. For example, "8112233" yields alpha 8, an almost
            // transparent color.
            a = Integer.parseInt(colorString.substring(0, 1), 16);
            r = Integer.parseInt(colorString.substring(1, 3), 16);
            g = Integer.parseInt(colorString.substring(3, 5), 16);
            b = Integer.parseInt(colorString.substring(5, 7), 16);
        } else if (colorString.length() == 8) {
            a = Integer.parseInt(colorString.substring(0, 2), 16);
            r = Integer.parseInt(colorString.substring(2, 4), 16);
            g = Integer.parseInt(colorString.substring(4, 6), 16);
            b = Integer.parseInt(colorString.substring(6, 8), 16);
        } else {
            // Nine or more digits end here. Color.argb ORs the shifted values, and since each is
            // -1, the result is 0xFFFFFFFF, opaque white.
            b = -1;
            g = -1;
            r = -1;
            a = -1;
        }
        return Color.argb(a, r, g, b);
    }
}
