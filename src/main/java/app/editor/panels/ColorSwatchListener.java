/*
 * Handles a custom color from an extended picker for one text overlay. Adjusting the color
 * previews it live, using the seek bar's progress as alpha. Confirming it records one history step
 * and puts the color at the front of the swatch list.
 */
package app.editor.panels;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.ProjectEditor;
import app.history.OverlayChangeAction;
import app.overlay.text.TextOverlay;
import app.ui.colorpicker.ExtendedSelectionListener;

import com.solsavex.addtext.ui.EditorSeekBar;

public class ColorSwatchListener implements ExtendedSelectionListener {

    public final TextToolsPanel owner;
    public final TextOverlay host;
    public final EditorSeekBar seekBar;
    public final View panel;
    public final OverlayChangeAction colorGroup;
    public final ColorListAdapter adapter;
    public final RecyclerView recyclerView;

    public ColorSwatchListener(TextToolsPanel textToolsPanel, TextOverlay selectedOverlay, EditorSeekBar seekBar, View panel,
                               OverlayChangeAction colorGroup, ColorListAdapter adapter, RecyclerView recyclerView) {
        owner = textToolsPanel;
        host = selectedOverlay;
        this.seekBar = seekBar;
        this.panel = panel;
        this.colorGroup = colorGroup;
        this.adapter = adapter;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onItemSelected(int itemNewColor) {
        // Deselects the panel toggle, gives the prepared history action the overlay's new state,
        // and pushes it onto the session history.
        panel.setSelected(false);
        colorGroup.setNewOverlay(host);
        ((ProjectEditor) owner.host).sessionManager.push(colorGroup);
        // Position 0 is cleared first, so the selection does not carry over to the color inserted
        // at that position.
        adapter.select(0, false);
        adapter.items.add(0, itemNewColor);
        adapter.notifyItemInserted(0);
        // Scrolls to the start so the inserted swatch is visible.
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onItemAdjusted(int itemNewColor) {
        // Applies the color with the seek bar's current value, so a preview keeps the opacity
        // already chosen.
        owner.applyColorWithAlpha(host, itemNewColor, seekBar.getProgress());
    }
}
