/*
 * Draws a centered circle previewing a brush. setRadius converts dp to pixels, setOpacity scales a
 * 0–100 slider to an alpha, and setHardness inverts its slider so that onDraw can turn the
 * hardness into an inner blur radius for soft edges. Each setter stores its value and invalidates,
 * and onDraw rebuilds the paint state from the three fields on every pass.
 */
package com.solsavex.common.ui;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.editor.overlay.EditorUtils;

/**
 * Brush preview view
 */
public class BrushPreviewView extends View {

    public Paint paint;
    public float radius;
    public float hardness;
    public float opacity;

    public BrushPreviewView(Context ctx) {
        this(ctx, null);
    }

    public BrushPreviewView(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, -1);
    }

    public BrushPreviewView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(0xffe0e0e0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setStrokeWidth(radius);
        // opacity is already on the 0–255 scale; the cast truncates the fraction.
        paint.setAlpha((int) opacity);

        // The blur radius is a percentage of the brush radius: radius 20px and hardness 50 give a
        // 10px blur, while hardness 0 gives 0 and a hard edge.
        float r = radius * hardness / 100f;

        // BlurMaskFilter rejects a radius of zero or less, so that case clears the mask filter
        // instead.
        if (r > 0) {
            paint.setMaskFilter(new BlurMaskFilter(r, BlurMaskFilter.Blur.INNER));
        }
        else {
            paint.setMaskFilter(null);
        }

        // Integer division of the canvas size places the center on a whole pixel.
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, radius, paint);
    }

    public void setHardness(int progress) {
        // The slider runs opposite to the stored value: progress 30 stores 70, and progress 100
        // stores 0, which yields no blur.
        hardness = 100 - progress;
        invalidate();
    }

    public void setOpacity(int progress) {
        // Maps a 0–100 slider onto alpha: 100 becomes 255, and 50 becomes 127.5, which onDraw
        // truncates to 127.
        opacity = progress * 2.55f;
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = EditorUtils.dpToPx(radius);
        invalidate();
    }
}
