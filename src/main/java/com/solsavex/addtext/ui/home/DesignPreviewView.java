/*
 * Card view that previews one TextOverlay inside a padded area. onSizeChanged builds a
 * FitTransform sized to that area and lays the overlay out, setTextOverlay lays out again, and
 * layoutOverlay does nothing until both renderer and overlay exist. Layout centers the overlay,
 * may shrink it, applies its layout state and re-snaps it to an edge before onDraw paints it
 * offset by the padding.
 */
package com.solsavex.addtext.ui.home;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.google.android.material.card.MaterialCardView;

import app.editor.overlay.EditorUtils;
import app.geometry.ElementTransform;
import app.geometry.FitTransform;
import app.geometry.TransformBase;
import app.overlay.text.TextOverlay;

public class DesignPreviewView extends MaterialCardView
{
    public TextOverlay textOverlay = null;
    public FitTransform renderer = null;
    public int padding = (int) EditorUtils.dpToPx(4.f);

    public DesignPreviewView(Context context) {
        super(context);
    }

    public DesignPreviewView(Context context, AttributeSet attrs) {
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

        // The transform and the overlay point at each other, so the overlay draws through this new
        // layout.
        ElementTransform layout = new ElementTransform(renderer);
        textOverlay.transform = layout;
        layout.element = textOverlay;
        layout.alignTo(TransformBase.Anchor.CENTER, 0);

        // Example at 1 px per dp, minPadding 48: width 400 gives 304, scale 0.76; width 150 falls
        // back to 24 per side, 102, scale 0.68; width 200 gives 104 but scale 0.52 is under 0.6
        // and skipped; width 80 gives 32, not above 48, so no shrink.
        float minPadding = EditorUtils.dpToPx(48);
        float width = textOverlay.getWidth();
        float reduced = width - (2 * minPadding);
        boolean shrink = true;

        if (reduced <= 2 * minPadding) {
            reduced = width - (2 * (minPadding / 2.f));
            shrink = reduced > 2 * (minPadding / 2.f);
        }

        if (shrink) {
            float scale = reduced / width;

            // keep the size when it would shrink too much
            if (!(scale < 0.6f)) {
                layout.setScaleX(scale);
                layout.setScaleY(scale);
            }
        }

        TransformBase transform = textOverlay.transform;
        if (transform != null) {
            // Runs after centering and scaling.
            transform.applyLayoutState(textOverlay.layoutState);
        }

        // re-attach the overlay to the edge it was snapped to
        if (textOverlay.snapped) {
            textOverlay.updateSnap();
            // Edge codes 1 to 4 mean left, top, right and bottom; any other value calls no snapper
            // method.
            switch (textOverlay.snapEdge) {
                case 1:
                    textOverlay.snapper.snapToLeft();
                    break;
                case 2:
                    textOverlay.snapper.snapToTop();
                    break;
                case 3:
                    textOverlay.snapper.snapToRight();
                    break;
                case 4:
                    textOverlay.snapper.snapToBottom();
                    break;
            }
        }

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        if (textOverlay == null) {
            return;
        }

        canvas.save();
        canvas.translate(padding, padding);
        textOverlay.draw(canvas, null, 0L);
        canvas.restore();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        if (getLayerType() != LAYER_TYPE_SOFTWARE) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        // Padding is removed on both sides, and onDraw translates by padding to match.
        w = getWidth() - (padding * 2);
        h = getHeight() - (padding * 2);

        renderer = new FitTransform();
        renderer.setViewportSize(w, h);
        renderer.setContentSize(w, h);

        layoutOverlay();
    }

    public void setTextOverlay(TextOverlay overlay) {
        this.textOverlay = overlay;
        layoutOverlay();
    }
}
