/*
 * Applies a seek bar value as stroke width to the text range named by the owner's selected key.
 * Seek bar 0 and an empty key are ignored; otherwise the key is parsed into a start and end, the
 * width is set over that range, and the key's value is refreshed with black.
 */
package app.editor.panels;

import android.graphics.Color;
import android.text.TextUtils;

import com.solsavex.addtext.ui.EditorSeekBar;

public class ColorSeekBarListener implements EditorSeekBar.ProgressListener {
    public final ColorPanelController owner;

    public ColorSeekBarListener(ColorPanelController owner) {
        this.owner = owner;
    }

    @Override
    public void onTouchReleased() {
    }

    @Override
    public void onProgressChanged(int seekBar, int progress) {
        if (seekBar == 0) {
            return;
        }
        // owner.callback must be a RangeEditor, or this cast throws.
        RangeEditor callback = (RangeEditor) this.owner.callback;
        if (TextUtils.isEmpty(callback.selectedKey)) {
            return;
        }
        int[] range = callback.parseRange(callback.selectedKey);
        if (range != null) {
            callback.document.setStrokeWidthRange(progress, range[0], range[1]);
            callback.updateValue(callback.selectedKey, Color.BLACK);
        }
    }
}
