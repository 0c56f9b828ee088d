package app.ui.colorpicker;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.jaredrummler.android.colorpicker.ColorPickerView;

import d.h.a.a.c_2;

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
        // Only edits made while the field has focus are applied. Changes to the text while it is
        // unfocused are ignored.
        if (hexField.isFocused()) {
            final int newColor = c_2.a(s.toString());
            final int oldColor = picker.getColor();
            if (oldColor != newColor) {
                // Index 1 of the shared flags is true only during this setColor call. This marks
                // the change as coming from the hex field.
                flags[1] = true;
                picker.setColor(newColor, true);
                flags[1] = false;
            }
        }
    }

}
