/*
 * Keeps the project in step with background changes made in the GL preview. Each callback first
 * enables or disables the checkbox depending on whether the preview has a background. It then
 * stores the new background and position transform on the project's current media.
 */
package app.editor.background;

import android.widget.CheckBox;

import com.velvavo.glsurface.VideoBaseGlSurfaceView;
import com.velvavo.project.MediaData;
import com.velvavo.project.VideoBackground;

public class BackgroundChangeListener implements VideoBaseGlSurfaceView.BackgroundChangeListener {
    public final BackgroundTool editor;
    public final CheckBox checkBox;

    public BackgroundChangeListener(BackgroundTool editor, CheckBox checkBox) {
        this.editor = editor;
        this.checkBox = checkBox;
    }

    @Override
    public void onBackgroundChanged(VideoBackground
                          background, float[] orientation) {
        // The checkbox state is updated before the null check, so it follows
        // glView.hasBackground() even when no media is current.
        checkBox.setEnabled(editor.glView.hasBackground());
        MediaData data = editor.projectData.getCurrentMedia();
        if (data != null) {
            // A null argument leaves the stored value untouched, so one callback can update the
            // background, the transform or both.
            if (background != null) {
                data.setBackground(background);
            }
            if (orientation != null) {
                data.setPositionTransform(orientation);
            }
        }
    }
}
