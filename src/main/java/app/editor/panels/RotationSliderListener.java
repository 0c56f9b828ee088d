/*
 * Feeds a seek bar's progress into the active text overlay's 3D darkness and shows the value on
 * the bar's label.
 */
package app.editor.panels;

import app.editor.ProjectEditor;
import app.overlay.EditorSeekBarAdapter;
import app.overlay.text.TextOverlay;
import com.solsavex.addtext.ui.EditorSeekBar;

public class RotationSliderListener extends EditorSeekBarAdapter {
    public final TextToolsPanel holder;
    public final EditorSeekBar seekBar;

    public RotationSliderListener(TextToolsPanel holder, EditorSeekBar seekBar) {
        this.holder = holder;
        this.seekBar = seekBar;
    }

    /**
     * Progress is used directly as the 3D darkness; with seek 0 neither the label nor the darkness
     * changes.
     */
    @Override
    public void onProgressChanged(int seek, int progress) {
        TextOverlay activeTextOverlay = ((ProjectEditor) holder.host).editorModel.getActiveTextOverlay();
        // With no active text overlay the bar's label is left unchanged as well.
        if (activeTextOverlay == null) {
            return;
        }
        if (seek != 0) {
            // Concatenating with an empty string turns the int into label text, so 40 becomes
            // "40".
            seekBar.setText("" + progress);
            activeTextOverlay.setTdDarkness(progress);
        }
    }
}
