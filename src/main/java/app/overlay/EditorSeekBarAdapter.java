package app.overlay;

import com.solsavex.addtext.ui.EditorSeekBar;

/**
 * Supplies an empty onTouchReleased, so subclasses implement only the remaining progress
 * callbacks.
 */
public abstract class EditorSeekBarAdapter implements EditorSeekBar.ProgressListener {
    @Override
    public void onTouchReleased() {

    }
}
