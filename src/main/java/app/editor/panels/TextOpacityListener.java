/*
 * Applies seek bar progress to the color of the active text overlay's whole text, shows it as a
 * percent of 255 and clears the opacity menu toggle; with no active text overlay nothing happens.
 */
package app.editor.panels;

import android.view.View;
import android.widget.TextView;

import app.editor.ProjectEditor;
import app.overlay.EditorSeekBarAdapter;
import app.overlay.text.TextOverlay;

public class TextOpacityListener extends EditorSeekBarAdapter {

    public final TextToolsPanel owner;
    public final TextView label;
    public final View check;

    public TextOpacityListener(TextToolsPanel textToolsPanel, TextView txtTransparent, View menuOpacity) {
        owner = textToolsPanel;
        label = txtTransparent;
        check = menuOpacity;
    }
    @Override
    public void onProgressChanged(int id, int progress) {
        TextOverlay textOverlay = ((ProjectEditor) owner.host).editorModel.getActiveTextOverlay();
        if (textOverlay != null) {
            // The range covers the full text, from index 0 up to its length.
            textOverlay.setTextColorRange(progress, 0, textOverlay.text.length());
            // Integer percent: 255 shows 100 and 128 shows 50.
            label.setText(String.valueOf(progress * 100 / 255));
            // Clears the toggle, since a slider value now replaces whatever that menu had set.
            check.setSelected(false);
        }
    }
}
