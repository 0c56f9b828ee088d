/*
 * Bridges a selectable list to the export settings dialog's static resolution handler, so the list
 * needs no reference to the dialog's settings, editor, text adapter, seek bar or size holder.
 */
package app.editor;

import bolts.Capture;

import app.encoder.VideoSizeInfo;

import com.solsavex.addtext.ui.EditorSeekBar;

import app.TextItemAdapter;
import app.edit.ProjectEditor;
import app.ui.recycler.SelectableListAdapter;

/**
 * Forwards a selection change to ExportSettingsDialog.applyResolution, passing the six objects captured
 * at construction and then the position i; it keeps no state of its own.
 */
public final class ProgressListener implements SelectableListAdapter.SelectionListener {
    private final ExportSettingsDialog.ExportSettings owner;
    private final ProjectEditor tracks;
    /**
     * The array is kept by reference, so the handler and whoever built this listener see the same
     * element values.
     */
    private final int[] positions;
    private final TextItemAdapter callback;
    /**
     * Capture is a mutable holder, so a VideoSizeInfo the handler stores there is visible to the
     * code sharing it.
     */
    private final Capture<VideoSizeInfo> project;
    private final EditorSeekBar seekBar;

    public ProgressListener(ExportSettingsDialog.ExportSettings owner2, ProjectEditor tracks2, int[] positions2, TextItemAdapter callback2, Capture<VideoSizeInfo> project2, EditorSeekBar seekBar2) {
        this.owner = owner2;
        this.tracks = tracks2;
        this.positions = positions2;
        this.callback = callback2;
        this.project = project2;
        this.seekBar = seekBar2;
    }

    @Override
    public final void onSelectionChanged(int i) {
        ExportSettingsDialog.applyResolution(this.owner, this.tracks, this.positions, this.callback, this.project, this.seekBar, i);
    }
}
