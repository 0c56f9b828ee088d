/*
 * Turns a seek bar position into the shadow blur of one text overlay. The progress is stored as
 * shadowBlurPercent, the shadow is switched on, a redraw is requested and the blur label is
 * refreshed; the overlay, views and host are fixed at construction.
 */
package app.editor.panels;

import com.velvavo.videoeditor.R;
import app.overlay.EditorSeekBarAdapter;
import app.overlay.text.TextOverlay;

public class BlurSeekHandler extends EditorSeekBarAdapter {
    public final TextColorPanel.PanelContext host;
    public final TextOverlay overlay;
    public final ColorPanelBinder.PanelViews views;

    public BlurSeekHandler(TextColorPanel.PanelContext host,
                           TextOverlay overlay,
                           ColorPanelBinder.PanelViews views) {
        this.host = host;
        this.overlay = overlay;
        this.views = views;
    }

    @Override
    public void onProgressChanged(int seekBar, int progress) {
        TextOverlay textOverlay = overlay;
        textOverlay.state.shadowBlurPercent = progress;
        // Moving the slider always switches the shadow on, so adjusting blur on an overlay without
        // a shadow makes one appear.
        textOverlay.setShadowEnabled(true);
        // Without a rendered text bitmap the overlay is marked dirty; otherwise only the blur is
        // flagged for a redraw before the invalidate.
        if (textOverlay.textBitmap == null) {
            textOverlay.markDirty();
        } else {
            textOverlay.needsBlur = true;
        }
        textOverlay.invalidate();
        // The label is the blur string, two spaces, then the raw value; e.g. progress 40 shows the
        // blur string followed by "  40".
        views.txtBlur.setText(host.context.getString(R.string.gen_blur) + "  " + progress);
    }
}
