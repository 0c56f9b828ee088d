/*
 * Draws a short text sample in a given font, scaled to fill the padded area and centered, as a
 * font preview. A TypefaceLoadTask delivers the typeface through applyTypeface, which remeasures
 * the glyph bounds; until a typeface is set the view shows a light gray fill. The paint color
 * follows the selected state.
 */
package com.solsavex.addtext.ui.editor.font;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.util.ObjectUtils;
import com.velvavo.videoeditor.R;
import app.typeface.TypefaceLoadTask;
import app.editor.overlay.EditorUtils;
import app.font.TypefaceTarget;

import java.lang.ref.WeakReference;

public class FontPreviewView extends View implements TypefaceTarget
{
	public Paint paint;
	/**
	 * Fallback sample, also used when empty text is supplied.
	 */
	public String previewText = "Efg";
	public Rect textBounds = new Rect();
	public RectF textRect = new RectF();
	public RectF viewRect = new RectF();
	public Matrix matrix = new Matrix();

	public WeakReference<TypefaceLoadTask> typefaceTask;
	
	/**
	 * Both hold color resource ids for ContextCompat.getColor; the two-argument constructor
	 * replaces them with values resolved from theme attributes.
	 */
	public int selectedColor = android.R.color.white;
	public int normalColor = R.color.dark_mode_light;
	
	public FontPreviewView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		selectedColor = EditorUtils.resolveThemeAttr(context, R.attr.themeElementColorOpposite);
		normalColor = EditorUtils.resolveThemeAttr(context, R.attr.themeElementColor);
		
		initPaint();
		updateBounds();
		updateColor(false);
	}

	public FontPreviewView(Context context, AttributeSet attrs, int style)
	{
		super(context, attrs, style);
		
		initPaint();
		updateBounds();
	}
	
	private void setPreviewText(String previewText)
	{
		this.previewText = ObjectUtils.isEmpty(previewText) ? "Efg" : previewText;
	}
	
	public void initPaint()
	{
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		// The size only sets the scale at which glyph bounds are measured; onDraw rescales the
		// text to the view.
		paint.setTextSize(80);

		paint.setColor(ContextCompat.getColor(getContext(), normalColor));
	}

	@Override
	public void applyTypeface(Typeface typeface, String previewText)
	{
		// A null text keeps the current sample, and only the typeface changes.
		if(previewText != null)
			setPreviewText(previewText);
		
		paint.setTypeface(typeface);
		// Glyph bounds depend on the typeface, so they are remeasured before the next draw.
		updateBounds();
		invalidate();
	}
	
	public void updateColor(boolean selected)
	{
		paint.setColor(ContextCompat.getColor(getContext(), selected ? selectedColor : normalColor));
		invalidate();
	}

	@Override
	public void setSelected(boolean selected)
	{
		super.setSelected(selected);
		updateColor(selected);
	}
	
	public final void updateBounds()
	{
		// Measures the tight ink bounds relative to the baseline origin, so drawing at (0, 0)
		// lines up with textRect.
		paint.getTextBounds(previewText, 0, previewText.length(), textBounds);
		textRect = new RectF(textBounds);
	}

	@Override
	public Typeface getTypeface2()
	{
		return paint.getTypeface();
	}

	@Override
	public void setTypefaceWorkerTask(TypefaceLoadTask task)
	{
		typefaceTask = new WeakReference<TypefaceLoadTask>(task);
	}

	@Override
	public TypefaceLoadTask getTypefaceWorkerTask()
	{
		return typefaceTask == null ? null : typefaceTask.get();
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		if(isInEditMode())
		{
			canvas.drawColor(Color.GRAY);
		}
		if(paint.getTypeface() == null)
		{
			canvas.drawColor(Color.LTGRAY);
		}
		else
		{
			float vw = getWidth() - getPaddingLeft() - getPaddingRight();
			float vh = getHeight() - getPaddingTop() - getPaddingBottom();
			viewRect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + vw, getPaddingTop() + vh);
			
			// Scale the text bounds to fit centered in the padded area
			matrix.setRectToRect(textRect, viewRect, Matrix.ScaleToFit.CENTER);
			
			// Example: bounds of 120x60 in a 240x240 area scale by min(2, 4) = 2, giving 240x120
			// with 60 pixels above and below; save and restore keep the matrix from affecting
			// later drawing.
			canvas.save();
			canvas.concat(matrix);
			canvas.drawText(previewText, 0, previewText.length(), 0, 0, paint);
			canvas.restore();
		}
	}
}
