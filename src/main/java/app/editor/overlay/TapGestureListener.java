/*
 * Gesture callback that runs the given action on every single tap-up and returns true so the tap
 * counts as handled.
 */
package app.editor.overlay;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.solsavex.addtext.ui.editor.TexturePreview;

public class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final TexturePreview preview;
    public final Runnable action;

    public TapGestureListener(TexturePreview preview, Runnable action) {
        this.preview = preview;
        this.action = action;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event){
        this.action.run();
        return true;
    }
}
