/*
 * View that draws a single TextOverlay, which is set through setTextOverlay or the public field.
 * Each onDraw first updates the overlay and refreshes its renderer. When the renderer then holds a
 * cache, the overlay draws from it. Otherwise the canvas is transformed by the overlay's matrix
 * and the content is drawn directly.
 */
package com.solsavex.addtext.ui.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import unnamed.OverlayRenderer;
import unnamed.TextOverlay;

public class TextOverlayContainerView extends View {
    public TextOverlay overlay;

    public TextOverlayContainerView(Context context) {
        this(context, null);
    }

    public TextOverlayContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextOverlayContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextOverlay(TextOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Keeps the layout editor preview from touching the overlay.
        if (isInEditMode()) {
            return;
        }

        // The overlay must be set before the first draw, because it is dereferenced without a
        // check.
        overlay.update();

        OverlayRenderer renderer = overlay.renderer;
        renderer.refresh();

        if (renderer.cache != null) {
            overlay.drawFromRenderer(canvas);

        } else {
            // save and restore keep the overlay matrix from affecting later drawing on the same
            // canvas.
            canvas.save();
            canvas.concat(overlay.transform.matrix);

            overlay.drawContent(canvas);

            canvas.restore();
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
