/*
 * Draws one BaseShape filling the view's padded area with a single fill paint, dark gray until
 * setColor replaces it. setShape stores the shape and triggers a redraw; onDraw skips drawing
 * while no shape is set. The bounds rectangle and the ShapeStyle passed to every draw are static,
 * so all instances share and overwrite them.
 */
package com.solsavex.addtext.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.overlay.text.ShapeStyle;
import app.shape.BaseShape;

public class ShapeView extends View {

    /**
     * Shared by every instance and refilled at the start of each onDraw, so it holds no per-view
     * state between draws.
     */
    public static RectF bounds = new RectF();
    public static ShapeStyle transform = new ShapeStyle();

    public Paint paint;
    
    public BaseShape shape;
    
    public ShapeView(Context context) {
        this(context, null);
    }

    public ShapeView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, -1);
    }

    public ShapeView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);    
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shape == null)
            return;
        // Inset by padding on each side, e.g. a 100x60 view with 8 px padding all round gives the
        // rectangle (8, 8, 92, 52).
        bounds.set(getPaddingStart(),getPaddingTop(),getWidth()-getPaddingEnd(),getHeight()-getPaddingBottom());
        shape.draw(bounds, transform, paint, canvas);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }
    
    public void setShape(BaseShape shape) {
        this.shape = shape;
        invalidate();
    }
    
}
