/*
 * Previews one TextOverlay scaled to fit the view minus padding, either drawn still or played
 * through its enter and exit animations. setTextOverlayPreview installs the overlay, substitutes
 * preview text when it has no visible characters, records the aspect ratio onMeasure uses and
 * starts the shared ValueAnimator when animations exist. onSizeChanged rebuilds the fit layout and
 * matrix, and onDraw applies padding and that matrix before drawing. The view registers as the
 * overlay's change listener so edits trigger a redraw.
 */
package com.solsavex.addtext.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import app.geometry.ElementTransform;
import app.geometry.FitTransform;
import app.overlay.text.Sticker;
import app.overlay.text.TextOverlay;
import app.overlay.TextStyleAnimatorListener;
import app.overlay.TextStyleAnimatorUpdater;
import app.editor.overlay.EditorUtils;

import java.util.Collections;

public class TextStyleView extends View implements Sticker.OnStickerChanged {

    public FitTransform layout;
    public ElementTransform matrixHelper;

    public int padding = (int) EditorUtils.dpToPx(2f);

    public float aspectRatio;

    public String previewText = "Text";

    public TextOverlay textOverlay = null;

    public ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A duration of 0 selects static drawing in onDraw; both values are reset whenever a new
     * overlay is set.
     */
    public long duration;
    public long elapsedTime;

    public boolean visible = true;

    public TextStyleView(Context context) {
        super(context);
    }

    public TextStyleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Builds a fresh ElementTransform on each call and maps the overlay's bounds into the view
     * area with CENTER scaling, so the aspect ratio is kept and the content is centered. It does
     * nothing until onSizeChanged has created the layout.
     */
    public final void updateMatrix() {
        if (layout != null) {
            matrixHelper = new ElementTransform(layout);
            matrixHelper.element = textOverlay;
            var w = matrixHelper.parent.viewWidth;
            var h = matrixHelper.parent.viewHeight;
            RectF r = new RectF();
            matrixHelper.element.computeBounds(r, true);

            RectF to = new RectF(0, 0, w, h);
            matrixHelper.matrix.setRectToRect(r, to, Matrix.ScaleToFit.CENTER);
            matrixHelper.matrix.preTranslate(0, 0);
        }
    }

    @Override
    public void onChanged(Sticker sticker) {
        invalidate();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops every pending message on the main-thread handler so none run after the view is
        // detached.
        handler.removeCallbacksAndMessages(null);
    }
    

    @Override
    public void onDraw(Canvas canvas) {

        // Both are needed: the matrix exists only once a layout and an overlay have been set.
        if (textOverlay == null || matrixHelper == null)
            return;

        canvas.save();
        // Padding is applied before the fit matrix, so content lands in the inner area of width
        // minus 2 * padding.
        canvas.translate(padding, padding);
        canvas.concat(matrixHelper.getCombinedMatrix());

        if (duration > 0) {
            // An optional transform from the animations at elapsedTime is applied before the
            // animated draw.
            var m = textOverlay.animations.getMatrix(textOverlay, elapsedTime);
            if (m != null) {
                canvas.concat(m);
            }
            textOverlay.animations.draw(canvas, textOverlay,
                    elapsedTime, Collections.emptyList(), null);
        } else {
            textOverlay.draw(canvas);
            if (textOverlay.mask != null) {
                textOverlay.mask.draw(canvas, textOverlay, 1f);
            }
        }

        canvas.restore();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Written as !(aspectRatio > 0) so a NaN ratio from empty bounds also falls back to
        // default measuring.
        if (textOverlay == null || !(aspectRatio > 0)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // With only the width given, height follows the ratio, e.g. width 300 and ratio 2.5 give
        // height 120.
        if (heightSize == 0 && widthSize > 0) {
            int h = (int) (widthSize / aspectRatio);
            setMeasuredDimension(widthSize, h);
        } else if (widthSize == 0 && heightSize > 0) {
            int w = (int) (heightSize * aspectRatio);
            setMeasuredDimension(w, heightSize);
        } else if (widthSize > 0 && heightSize > 0) {
            // When both sizes are given the ratio is ignored and the CENTER fit in updateMatrix
            // centers the content.
            setMeasuredDimension(widthSize, heightSize);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override 
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        // Checked so the switch to a software layer happens only once, not on every size change.
        if (getLayerType() != LAYER_TYPE_SOFTWARE) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        
        // Inner area after padding, e.g. a 100x40 view with 4 px padding gives 92x32.
        var w2 = getWidth() - padding * 2;
        var h2 = getHeight() - padding * 2;
        layout = new FitTransform();
        layout.setImageSize(w2, h2);
        layout.setViewSize((float) w2, (float) h2);
        if (textOverlay != null) {
            updateMatrix();
            invalidate();
        }
    }

    @Override
    public void onVisibilityChanged(View view, int visibility) {
        super.onVisibilityChanged(view, visibility);
        visible = visibility == View.VISIBLE;
    }

    public void setTextOverlayPreview(TextOverlay text) {

        // Decided before the overlay is touched: a null overlay or text with no visible characters
        // counts as needing the preview text.
        boolean previewTextNeeded = text == null || text.text.trim().length() == 0;

        // The animator is reused between overlays, so its pending run and old listeners are
        // removed before new ones are added.
        handler.removeCallbacksAndMessages(null);
        animator.cancel();
        animator.removeAllUpdateListeners();
        animator.removeAllListeners();

        duration = 0;
        elapsedTime = 0;

        if (textOverlay != null) {
            // Detaches the previous overlay so its changes no longer invalidate this view.
            textOverlay.listener = null;
        }

        if (text == null) {
            textOverlay = null;
            aspectRatio = 0;
        } else {
            textOverlay = text;

            if (previewTextNeeded){
                // This changes the text of the overlay object passed in.
                text.setText(previewText);
                text.refreshLayout();

                // The text is laid out with an unlimited width limit before fitWidth is applied.
                textOverlay.layoutText(Integer.MAX_VALUE);
                textOverlay.fitWidth(true);
            }

            updateMatrix();
            RectF r = new RectF();
            textOverlay.computeBounds(r, true);

            aspectRatio = r.width() / r.height();

            textOverlay.listener = this;

            // The enter part lasts at least 800 ms or the longest enter animation, e.g. enter
            // animations of 500 and 1200 ms give 1200, a single 300 ms one gives 800.
            if (!textOverlay.animations.enterAnimations.isEmpty()) {
                long effectsDuration = 800;
                for (var anim : textOverlay.animations.enterAnimations) {
                    if (anim.params.duration > effectsDuration)
                        effectsDuration = anim.params.duration;
                }
                duration += effectsDuration;
            }

            if (!textOverlay.animations.exitAnimations.isEmpty()) {
                duration += textOverlay.animations.getMaxDuration();
            }

            if (duration > 0) {
                // 1800 ms are added on top, e.g. 1200 ms of enter animation alone gives a 3000 ms
                // run that starts 600 ms after start is called.
                duration += 1800;
                animator.setDuration(duration);
                animator.addUpdateListener(new TextStyleAnimatorUpdater(this));
                animator.addListener(new TextStyleAnimatorListener(this));
                animator.setStartDelay(600);
                animator.start();
            } 

            // The overlay's time range is set to 0..duration, which is 0..0 when there are no
            // animations.
            text.timeRange.update(0, duration);
        }

        // A new overlay can change the aspect ratio, so the view is measured again as well as
        // redrawn.
        requestLayout();
        invalidate();
    }
}
