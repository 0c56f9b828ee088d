package app.editor.panels;

import app.overlay.text.Sticker;
import app.overlay.EditorSeekBarAdapter;

/**
 * Listener for the opacity EditorSeekBar.
 * Updates the opacity label and state, then re-applies the lightness bar at its
 * current progress so the color is recomputed.
 */
public class OpacityListener extends EditorSeekBarAdapter {
    public final ColorPanelBinder.PanelViews views;
    public final ColorPanelBinder.ColorState state;
    public final Sticker owner;

    public OpacityListener(ColorPanelBinder binder, ColorPanelBinder.PanelViews pv,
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
        // store the new opacity value and reflect it in the UI
        views.txtOpacity.setText(String.valueOf(progress));
        // Opacity must be stored before the lightness bar is re-applied, because the lightness
        // recomputation reads it from the shared state.
        state.opacity = progress;
        // re-apply the lightness bar so the color picks up the new opacity
        views.lightnessBar.updateProgress(views.lightnessBar.getProgress(), true);
        owner.defaultRenderer.enabled = false;
    }
}
