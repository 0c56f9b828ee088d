/*
 * Draws two red circles of radius 30 that move with fraction: one travels down the left side and
 * one across the top, both starting near the top-left corner. setFraction stores the value and
 * redraws, and onSizeChanged recomputes the travel distances from the new size.
 */
package com.velvavo.interpolators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TimingVisualizer extends View{
    /**
     * These fields hold the geometry of this instance, set whenever it is
     * sized.
     */
    public float startX;
    public float startY;
    public float endX;
    public float travelX;
    public float travelY;
    public float fraction = 0f;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TimingVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Shrinks the drawing to 75% and shifts it by half the removed 25% on each axis, which
        // centres it. For example, a 400 by 400 view is offset by 50 and drawn into 300 by 300.
        canvas.translate(getWidth() * 0.25f / 2f, getHeight() * 0.25f / 2f);
        canvas.scale(0.75f, 0.75f);
        canvas.drawCircle(startX, startY + travelY * fraction, 30, paint);
        canvas.drawCircle(startX + travelX * fraction, startY, 30, paint);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        startY = 30;
        startX = 30;
        // With startX at 30, a 400-wide view gives endX 370 and travelX 340. endY also subtracts
        // startX, which equals startY here.
        endX = getWidth() - startX;
        float endY = getHeight() - startX;
        travelX = endX - startX;
        travelY = endY - startY;
    }

    /**
     * A fraction of 0 puts both circles at (30, 30) and 1 puts them at the far edges; values
     * outside 0 to 1 are used as given.
     */
    public void setFraction(float fraction) {
        this.fraction = fraction;
        invalidate();
    }
}
