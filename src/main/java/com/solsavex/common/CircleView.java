/*
 * Draws a filled disc inside a faint ring, on a view measured as a square by
 * EditorUtils.resolveSize. initPaints must run before setFillColor because setFillColor writes
 * into fillPaint, so each constructor builds the paints first and only then applies the fillColor
 * attribute. A fill color of 0 swaps the solid color for a tiled checkerboard bitmap.
 */
package com.solsavex.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.editor.overlay.EditorUtils;
import com.velvavo.videoeditor.R;

/**
 * Simple circle filling view
 */
public class CircleView extends View {
	
	/**
	 * Width in pixels of the visible ring, computed once when the class loads; the fill circle is
	 * drawn this much smaller than the border circle.
	 */
	public static int strokeWidth = EditorUtils.dpToPixels(1);
	
	public Paint fillPaint;
	public Paint borderPaint;
	
	public CircleView(Context ctx) {
        super(ctx);
        initPaints();
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
		initPaints();
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleView);
    	
		// When the attribute is absent, the fill is opaque white.
		setFillColor(a.getColor(R.styleable.CircleView_fillColor, 0xFFffffff));
		
		a.recycle();
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleView);
    	
		setFillColor(a.getColor(R.styleable.CircleView_fillColor, 0xFFffffff));
		
		a.recycle();
    }
	
	public final void initPaints() {
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		borderPaint.setColor(ContextCompat.getColor(getContext(), EditorUtils.getDefaultThemeColor(getContext())));
		
		// Setting alpha after the theme color replaces that color's alpha with 30 out of 255, so
		// the border disc is only a faint tint.
		borderPaint.setAlpha(30);
	}

    @Override
    public void onDraw(Canvas canvas) {
		
		// The radius comes from the vertical space only, and the center uses y for both
		// coordinates, so horizontal centering depends on width equaling height as onMeasure sets
		// it; e.g. height 40 with 4px top and bottom padding gives radius 16 centered at (20, 20).
		float availableHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom());
		
		float radius = availableHeight / 2f;
		float y = (float) getHeight() / 2f;
		
		// The border disc is drawn first and the fill disc, strokeWidth smaller in radius, covers
		// its middle, leaving a ring strokeWidth wide.
		canvas.drawCircle(y, y, radius, borderPaint);
		canvas.drawCircle(y, y, radius - strokeWidth, fillPaint);
    }
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int resolvedSize = EditorUtils.resolveSize(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(resolvedSize, resolvedSize);
	}
	
	public void setFillColor(int color) {
		// Color 0 is fully transparent, so the fill shows a repeating checkerboard instead; while
		// a shader is set it supplies the pixels rather than the paint color.
		if (color == 0) {
			fillPaint.setShader(new BitmapShader(BitmapFactory.decodeResource(getResources(), R.drawable.tile_checkers), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		} else {
			fillPaint.setColor(color);
			// The shader is cleared so that a checkerboard left from an earlier transparent color
			// stops drawing over the solid color.
			fillPaint.setShader(null);
		}
	}
}
