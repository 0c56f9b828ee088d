/*
 * Live color adjustment for the active text overlay: a radio group picks which of five properties
 * (opacity, brightness, contrast, saturation, hue) the seek bar edits, the values map keeps the
 * current number for each radio button id, and every change rebuilds the overlay's color matrix
 * from all five. The first change of a drag opens a recorded change on the session manager and the
 * touch release commits it, so one drag forms one undo step.
 */
package app.editor.panels;

import android.widget.RadioGroup;

import com.solsavex.addtext.ui.EditorSeekBar;

import com.velvavo.videoeditor.R;
import app.editor.ProjectEditor;
import app.history.OverlayChangeAction;
import app.overlay.text.TextOverlay;

import java.util.Map;

public class ColorOptionsListener implements EditorSeekBar.ProgressListener {
    public final TextToolsPanel owner;
    public final RadioGroup group;
    /**
     * Keyed by radio button id; all five tool ids must be present, because a missing entry unboxes
     * to a NullPointerException when the matrix array is built.
     */
    public final Map<Integer, Integer> values;
    /**
     * Open recorded change for the current drag; null between drags.
     */
    public OverlayChangeAction action;
    public TextOverlay editor;

    public ColorOptionsListener(TextToolsPanel owner,
                                 RadioGroup group,
                                 Map<Integer, Integer> values) {
        this.owner = owner;
        this.group = group;
        this.values = values;
    }

    /**
     * Re-applies the final matrix with the flag set to true, then hands the overlay to the open
     * change and clears it so the next drag starts a new one.
     */
    @Override
    public void onTouchReleased() {
        if (editor != null) {
            editor.setColorMatrix(
                    new int[] {this.values.get(R.id.tool_opacity), this.values.get(R.id.tool_brightness), this.values.get(R.id.tool_contrast), this.values.get(R.id.tool_saturation), this.values.get(R.id.tool_hue)},
                    true);
            if (action != null) {
                action.setNewOverlay(editor);
                action = null;
            }
        }
    }

    @Override
    public void onProgressChanged(int seekBar, int progress) {
        // The target is looked up on every change, so whichever overlay is active at that moment
        // is edited; with none, the value is not even stored.
        this.editor = ((ProjectEditor) owner.host).editorModel.getActiveTextOverlay();
        if (this.editor == null) {
            return;
        }
        int id = group.getCheckedRadioButtonId();
        // -1 means no radio button is checked; the stored values stay as they are but the matrix
        // is still reapplied below.
        if (id != -1) {
            this.values.put(Integer.valueOf(id), progress);
        }
        if (action == null) {
            action = ((ProjectEditor) owner.host).sessionManager.recordChange(this.editor);
        }

        // Array order is opacity, brightness, contrast, saturation, hue; the second argument is
        // true only while the progress is 0.
        this.editor.setColorMatrix(
                new int[] {this.values.get(R.id.tool_opacity), this.values.get(R.id.tool_brightness), this.values.get(R.id.tool_contrast), this.values.get(R.id.tool_saturation), this.values.get(R.id.tool_hue)},
                progress == 0);
    }
}
