/*
 * Blur seek delegate for the SELF background type. It forwards non-zero progress to BlurAdjuster
 * and always shows the percent bubble. When the touch is released it reveals the apply-all button.
 */
package app.editor.background;

import com.velvavo.glsurface.BackgroundT;
import com.velvavo.project.VideoBackground;
import com.solsavex.addtext.ui.EditorSeekBar;

public class SelfBlurListener extends BackgroundTool.BlurAdjuster {
    public final BackgroundTool editor;

    public SelfBlurListener(BackgroundTool editor,
                                  BackgroundT backgroundType,
                                  EditorSeekBar blurSeekBar) {
        // The qualified super call makes this adjuster an inner instance of the given editor.
        editor.super(backgroundType, blurSeekBar);
        this.editor = editor;
    }

    @Override public void onTouchReleased() {
        // The inherited release handling runs before the button is shown.
        super.onTouchReleased();
        editor.showApplyAllButton(3 /* index of self background */);
    }

    @Override
    public void onProgressChanged(int progress, int percent) {
        // A progress of 0 only updates the bubble and leaves the background as it was.
        if (progress != 0) super.onProgressChanged(progress, percent);
        showPercentBubble(percent);
    }

    @Override
    public VideoBackground createBackground() {
        return new VideoBackground(BackgroundT.SELF, "");
    }
}
