/*
 * Forwards a click to TextToolsPanel.openColorPicker with the adapter, seek bar, view and recycler
 * captured at construction.
 */
package app.editor.panels;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solsavex.addtext.ui.EditorSeekBar;

public final class ClickDelegate implements View.OnClickListener {
    private final TextToolsPanel controller;
    private final ColorListAdapter target;
    private final View view;
    private final RecyclerView recycler;
    private final EditorSeekBar seekBar;

    public ClickDelegate(TextToolsPanel controller, ColorListAdapter target, EditorSeekBar seekBar, View view, RecyclerView recycler) {
        this.controller = controller;
        this.target = target;
        this.seekBar = seekBar;
        this.view = view;
        this.recycler = recycler;
    }


    @Override
    public final void onClick(View view) {
        // The clicked view is passed last, after the captured view, so the picker receives both.
        this.controller.openColorPicker(this.target, this.seekBar, this.view, this.recycler, view);
    }
}
