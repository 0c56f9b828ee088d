/*
 * Blur seek delegate for the photo background. Progress reaches BlurAdjuster only when an image is
 * selected in editor.thumbs and progress is non-zero. createBackground wraps that selected image
 * in an IMAGE_BITMAP background.
 */
package app.editor.background;

import android.text.TextUtils;

import com.velvavo.glsurface.BackgroundT;
import com.velvavo.project.VideoBackground;
import com.solsavex.addtext.ui.EditorSeekBar;

public class PhotoSeekDelegate extends BackgroundTool.BlurAdjuster {
    public final BackgroundTool editor;

    public PhotoSeekDelegate(BackgroundTool editor, BackgroundT type, EditorSeekBar seekBar) {
        // The qualified super call binds the inner BlurAdjuster to this editor instance.
        editor.super(type, seekBar);
        this.editor = editor;
    }

    @Override
    public void onProgressChanged(int progress, int percent) {
        if (!TextUtils.isEmpty(editor.thumbs.getSelectedImage())
                && progress != 0)
            super.onProgressChanged(progress, percent);
        // The percent bubble is shown on every change, including ones that were not forwarded.
        showPercentBubble(percent);
    }

    @Override
    public VideoBackground createBackground() {
        return new VideoBackground(BackgroundT.IMAGE_BITMAP, editor.thumbs.getSelectedImage());
    }
}
