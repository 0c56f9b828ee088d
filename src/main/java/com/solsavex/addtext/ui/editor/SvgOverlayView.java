/*
 * Previews one VectorSticker inside a padded, software-rendered image view. onSizeChanged builds a
 * FitTransform sized to the view minus padding, setSvgOverlay stores the drawable, and whichever
 * of the two happens second lets updateOverlayTransform place the sticker at the center. onDraw
 * then offsets by the padding and applies that transform's combined matrix before drawing the
 * sticker.
 */
package com.solsavex.addtext.ui.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import androidx.appcompat.widget.AppCompatImageView;

import com.studio.app.R;
import app.geometry.ElementTransform;
import app.geometry.FitTransform;
import app.geometry.TransformBase;
import app.overlay.text.VectorSticker;
import app.editor.overlay.EditorUtils;

public class SvgOverlayView extends AppCompatImageView {

    public FitTransform svgModel = null;
    public ElementTransform svgTransform = null;
    public VectorSticker svgDrawable;
    public int overlayPadding = (int) EditorUtils.dpToPx(4.0F);

    public SvgOverlayView(Context context) {
        super(context);
    }

    public SvgOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing until both the model and the drawable exist, and builds a fresh transform on
     * every call.
     */
    public final void updateOverlayTransform(){
        if (svgModel == null || svgDrawable == null) return;
        svgTransform = new ElementTransform(svgModel);
        svgTransform.element = svgDrawable;
        svgTransform.placeAt(TransformBase.Anchor.CENTER, 0f);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {

        if (isInEditMode()){
            canvas.drawColor(ContextCompat.getColor(getContext(), R.color.just_gray));
            return;
        }

        if (svgDrawable == null) return;

        canvas.translate(overlayPadding, overlayPadding);
        canvas.concat(svgTransform.getCombinedMatrix());

        svgDrawable.draw(canvas);
    }

    public void setSvgOverlay(VectorSticker svgDrawable){
        this.svgDrawable = svgDrawable;
        updateOverlayTransform();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The view is switched to a software layer only when it is not already one, so a resize
        // does not reset it.
        if (this.getLayerType() != LAYER_TYPE_SOFTWARE)
            setLayerType(LAYER_TYPE_SOFTWARE, null);

        // The padding comes off both sides, e.g. a 100 px wide view with 8 px padding gets an 84
        // px wide model.
        final int overlayMinSize = getWidth() - overlayPadding*2;
        svgModel = new FitTransform();
        svgModel.setImageSize(overlayMinSize, getHeight() - overlayPadding*2);
        svgModel.setViewSize(overlayMinSize, getHeight() - overlayPadding*2);
        updateOverlayTransform();
    }

}
