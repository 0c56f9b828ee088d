package app.editor.panels;

import android.view.View;

import com.solsavex.addtext.ui.EditorSeekBar;

import app.editor.ProjectEditor;
import app.overlay.text.TextOverlay;

/**
 * Stroke swatches of the text tools. A tap on the already selected swatch opens its color family
 * panel, whose picks restroke the whole text at the seek bar's width; a tap on any other swatch
 * strokes the whole text with it as one history step and unselects the no-stroke toggle.
 */
public class ItemBinder implements TextToolsPanel.ItemSelectListener {
    public final TextToolsPanel owner;
    public final ColorListAdapter adapter;
    public final View root;
    public final EditorSeekBar seekBar;
    public final View strokeToggle;

    public ItemBinder(TextToolsPanel owner, ColorListAdapter adapter, View root, EditorSeekBar seekBar, View strokeToggle) {
        this.owner = owner;
        this.adapter = adapter;
        this.root = root;
        this.seekBar = seekBar;
        this.strokeToggle = strokeToggle;
    }

    @Override
    public void onItemSelected(TextOverlay f, int position) {
        if (adapter.selectedPositions.get(position, false)) {
            View colorPanel = ColorPanels.createColorPanel(adapter.getColorAt(position), root.getContext(),
                    color -> f.setStrokeRange(color, seekBar.getProgress(), 0, f.text.length()));
            ((ProjectEditor) owner.host).overlayParent.addAnimatedView(colorPanel, true);
        } else {
            strokeToggle.setSelected(false);
            owner.applyColorAlpha(f, adapter.getItem(position), seekBar.getProgress());
        }
    }
}
