/*
 * Draws a right triangle filling the view's upper-right half, its corners at the top-left,
 * top-right and bottom-right, in the theme secondary color. Both constructors call init once to
 * build the paint and path, and onDraw rebuilds the path from the current size on every draw.
 */
package com.solsavex.addtext.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.velvavo.videoeditor.R;

public class PremiumBadgeView extends View {
    public Paint fillPaint;
    public Path badgePath;

    public PremiumBadgeView(Context context) {
        super(context);
        init();
    }

    public PremiumBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(ContextCompat.getColor(getContext(), R.color.theme_secondary));
        badgePath = new Path();
        badgePath.setFillType(Path.FillType.EVEN_ODD);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Rewinding clears the previous frame's triangle so contours do not pile up across draws,
        // while keeping the path's storage for reuse.
        badgePath.rewind();
        // Top-left corner starts from (0, 0)
        badgePath.moveTo(0, 0);
        // Top-right corner
        badgePath.lineTo(getWidth(), 0);
        // Bottom-right corner
        badgePath.lineTo(getWidth(), getHeight());
        // The hypotenuse from bottom-right to top-left
        badgePath.lineTo(0, 0);
        badgePath.close();
        canvas.drawPath(badgePath, fillPaint);
    }
}
