/*
 * Preview view that draws one TextOverlay centered in a padded area and redraws whenever that
 * overlay reports a change. setTextOverlay moves the change listener from the old overlay to the
 * new one and lays it out, and onSizeChanged rebuilds the FitTransform for the padded size and
 * lays out again. onDraw paints through the ElementTransform that layoutOverlay builds.
 */
package com.solsavex.addtext.ui.home;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import b.b.q.n;

import app.editor.overlay.EditorUtils;
import app.geometry.ElementTransform;
import app.geometry.FitTransform;
import app.geometry.TransformBase;
import app.overlay.text.Sticker;
import app.overlay.text.TextOverlay;

public class TextStylePreviewView extends n
        implements Sticker.OnStickerChanged
{
    public TextOverlay textOverlay = null;
    public FitTransform renderer = null;
    public ElementTransform layout = null;
    public int padding = (int) EditorUtils.dpToPx(2.f);

    public TextStylePreviewView(Context context) {
        super(context);
    }

    public TextStylePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void layoutOverlay()
    {
        if (renderer == null) {
            return;
        }

        if (textOverlay == null) {
            return;
        }

        // A new transform for each layout, tied to the overlay only through its element field, so
        // onDraw applies its matrix explicitly.
        layout = new ElementTransform(renderer);
        layout.element = textOverlay;
        textOverlay.updateTransform();

        if (layout != null) {
            layout.alignTo(TransformBase.Anchor.CENTER, 0);
        }

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {

        if (textOverlay == null) {
            return;
        }

        canvas.translate(padding, padding);
        canvas.concat(layout.getCombinedMatrix());
        textOverlay.draw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (getLayerType() != LAYER_TYPE_SOFTWARE) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        // Padding is removed on both sides, and onDraw translates by padding so the content sits
        // inside it.
        w = getWidth() - (padding * 2);
        h = getHeight() - (padding * 2);

        renderer = new FitTransform();
        renderer.setViewportSize(w, h);
        renderer.setContentSize(w, h);

        layoutOverlay();
    }

    public void setTextOverlay(TextOverlay overlay) {

        if (textOverlay != null) {
            // Detaching the previous overlay keeps its later changes from invalidating this view.
            textOverlay.changeListener = null;
        }

        this.textOverlay = overlay;

        if (textOverlay != null) {
            textOverlay.changeListener = this;
        }

        layoutOverlay();
    }

    @Override
    public void onStickerChanged(Sticker element) {
        invalidate();
    }
}
