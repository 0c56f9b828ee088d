package app.editor.panels;

import app.overlay.text.Sticker;
import app.overlay.EditorSeekBarAdapter;

/**
 * Listener for the gray-shade EditorSeekBar.
 * Updates the gray-shade label and state, then re-applies the lightness bar at its
 * current progress so the color is recomputed.
 */
public class AlphaSliderListener extends EditorSeekBarAdapter {
    public final ColorPanelBinder.PanelViews views;
    public final ColorPanelBinder.ColorState state;
    public final Sticker owner;

    public AlphaSliderListener(ColorPanelBinder binder, ColorPanelBinder.PanelViews pv,
                               ColorPanelBinder.ColorState s, Sticker owner) {
        this.views = pv;
        this.state = s;
        this.owner = owner;
    }

    @Override
    public void onTouchReleased() {
        owner.defaultRenderer.enabled = true;
    }

    @Override
    public void onProgressChanged(int source, int progress) {
        // store the new gray-shade value and reflect it in the label
        views.txtGray.setText(String.valueOf(progress));
        // Gray must be stored before the lightness bar is re-applied, because the lightness
        // recomputation reads it from the shared state.
        state.gray = progress;
        // re-apply the lightness bar so the color picks up the new gray shade
        views.lightnessBar.updateProgress(views.lightnessBar.getProgress(), true);
        owner.defaultRenderer.enabled = false;
    }
}
