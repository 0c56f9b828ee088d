/*
 * Gives every SeekBar.OnSeekBarChangeListener callback an empty body, so any seek bar event passed
 * to it is ignored.
 */
package app.editor.color;

import android.widget.SeekBar;

public class EmptySeekBarListener implements SeekBar.OnSeekBarChangeListener {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
