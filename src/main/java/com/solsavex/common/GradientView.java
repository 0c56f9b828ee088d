/*
 * Fills its whole square area with a linear gradient taken from a Gradient's angle and start and
 * end colors. setLinearGradient only stores the gradient and raises gradientDirty; the shader is
 * built lazily in the next onDraw from the view's current width and height. onSizeChanged keeps
 * bounds matching the view, so the rectangle drawn covers it completely.
 */
package com.solsavex.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.editor.overlay.EditorUtils;
import app.colorpicker.Gradient;

public class GradientView extends View {
	
	public Paint paint;
	/**
	 * Set by setLinearGradient and cleared once onDraw has built a shader for the stored gradient.
	 */
	public boolean gradientDirty;
	public RectF bounds = new RectF();
	
	public  Gradient gradient;
	
	public GradientView(Context ctx) {
		super(ctx);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG);
		paint.setStyle(Paint.Style.FILL);
	}
	
	public GradientView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG);
		paint.setStyle(Paint.Style.FILL);
		
		EditorUtils.dpToPixels(6);
	}
	
	public GradientView(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG);
		paint.setStyle(Paint.Style.FILL);
		
		EditorUtils.dpToPixels(6);
	}
	
	@Override
	public void onDraw(Canvas c) {
		// Only setLinearGradient raises the flag, so a later size change alone does not rebuild
		// the shader. Before any gradient is set, the paint has no shader and the rectangle is
		// drawn in the paint's default color.
		if (gradientDirty && gradient != null) {
			paint.setShader(Gradient.createGradient(getWidth(), getHeight(), gradient.angle, gradient.startColor, gradient.endColor));
			gradientDirty = false;
		}
		c.drawRect(bounds, paint);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int resolvedSize = EditorUtils.resolveSize(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(resolvedSize, resolvedSize);
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		bounds.set(0, 0, w, h);
	}
	
	public void setLinearGradient(Gradient gradient) {
		this.gradient = gradient;
		// No invalidate is issued here, so the new gradient appears on the next draw pass,
		// whatever triggers it.
		gradientDirty = true;
	}
}
