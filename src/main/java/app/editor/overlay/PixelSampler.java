package app.editor.overlay;

import com.solsavex.addtext.ui.editor.EditorView;

import app.colorpicker.ColorPickerThumb;

/**
 * Pixel Color Sampler
 * - Reads colors from the editor's bitmap
 */
public class PixelSampler implements ColorPickerThumb.ColorSampler {

    public final EditorView view;

    public PixelSampler(EditorView view) {
        this.view = view;
    }

    /**
     * Single Point Color Sampling
     * - the point is clamped into the bitmap bounds
     * - the sampled color is passed to the editor's callback, if any
     */
    @Override
    public int sampleColor(int pixelX, int pixelY) {
        // Clamps the point into [0, width-1] and [0, height-1], so a drag past the edge samples
        // the edge pixel. For example, x = -5 gives 0, and x = 1200 on a 1080-wide bitmap gives
        // 1079.
        int x = Math.min(Math.max(pixelX,0),view.cachedBitmap.getWidth()-1);
        int y = Math.min(Math.max(pixelY,0),view.cachedBitmap.getHeight()-1);

        int nativePixel = view.cachedBitmap.getPixel(x,y);
        // The callback is optional. The sampled color is returned either way.
        if(view.bitmapCallback != null) {
            view.bitmapCallback.onItemAdjusted(nativePixel);
        }

        return nativePixel;
    }

}
