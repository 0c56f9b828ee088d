/*
 * Feeds a seek bar's progress into the active text overlay's 3D depth and shows the value on the
 * bar's label.
 */
package app.editor.panels;

import app.editor.ProjectEditor;
import app.overlay.EditorSeekBarAdapter;
import app.overlay.text.TextOverlay;
import com.solsavex.addtext.ui.EditorSeekBar;

public class TextSizeSliderListener extends EditorSeekBarAdapter {
    public final TextToolsPanel holder;
    public final EditorSeekBar seekBar;

    public TextSizeSliderListener(TextToolsPanel holder, EditorSeekBar seekBar) {
        this.holder = holder;
        this.seekBar = seekBar;
    }

    /**
     * Progress is used directly as the 3D depth; with seek 0 neither the label nor the depth
     * changes.
     */
    @Override
    public void onProgressChanged(int seek, int progress) {
        // The overlay is looked up on every change, so the bar acts on whichever text overlay is
        // active at that moment.
        TextOverlay activeTextOverlay = ((ProjectEditor) holder.host).editorModel.getActiveTextOverlay();
        if (activeTextOverlay == null) {
            return;
        }
        if (seek != 0) {
            // The label is set before the depth, both from the same progress; 12 shows "12" and
            // sets depth 12.
            seekBar.setText("" + progress);
            activeTextOverlay.setTdDepth(progress);
        }
    }
}
