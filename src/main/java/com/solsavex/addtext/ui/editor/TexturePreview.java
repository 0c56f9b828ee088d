/*
 * Previews a text overlay's pattern bitmap as a repeating texture that fills the whole view, sized
 * to the aspect ratio of the overlay's content area (its size minus padding on both sides).
 * setTextOverlay caches the overlay size and requests layout; while the view is shown,
 * layoutChecker compares that cache with the overlay once a second and re-measures when they
 * differ. onDraw builds the shader matrix in overlay content units from the style's rotation,
 * scale and translation, then scales it to view pixels, so the preview matches the overlay at any
 * view size. Touches go to an optional gestureDetector.
 */
package com.solsavex.addtext.ui.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.overlay.text.TextOverlay;
import app.overlay.text.TextOverlayStyle;

public class TexturePreview extends View
{
	public Paint paint;
	/**
	 * Reset and rebuilt on each draw that has a pattern, so no matrix is allocated per frame.
	 */
	public Matrix matrix = new Matrix();
	public BitmapShader textureShader;
	/**
	 * The bitmap textureShader was built from; onDraw compares it by reference to tell when the
	 * shader must be rebuilt.
	 */
	public Bitmap texture;
	
	public TextOverlay textOverlay;
	
	/**
	 * Last overlay size seen, which layoutChecker compares against to detect a change.
	 */
	public float overlayWidth;
	public float overlayHeight;
	
	public GestureDetector gestureDetector;
	public Handler handler = new Handler();
	
	// Re-measures the view whenever the overlay size changes, checked once a second while attached
	public Runnable layoutChecker = new Runnable() {
		@Override
		public void run() {
			if(getParent() != null)
			{
				if(textOverlay != null)
				{
					boolean updated = false;
					
					if(overlayWidth != textOverlay.getWidth() ||
					   overlayHeight != textOverlay.getHeight())
					{
						overlayWidth = textOverlay.getWidth();
						overlayHeight = textOverlay.getHeight();
						updated = true;
					}
					if(updated)
					{
						requestLayout();
					}
				}
				// Reposts itself only while the view has a parent; onDetachedFromWindow stops the
				// polling once the view is detached, which keeps its parent.
				handler.postDelayed(this, 1000);
			}
		}
	};
	
	public TexturePreview(Context context)
	{
		this(context, null);
	}

	public TexturePreview(Context context, AttributeSet attrs)
	{
		this(context, attrs, -1);
	}

	public TexturePreview(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setStyle(Paint.Style.FILL);
	}
	
	public void setTextOverlay(TextOverlay overlay)
	{
		if(overlay == null)
			return;
		
		textOverlay = overlay;
		overlayWidth = overlay.getWidth();
		overlayHeight = overlay.getHeight();
		
		requestLayout();
	}

	@Override
	public void onVisibilityChanged(View changedView, int visibility)
	{
		super.onVisibilityChanged(changedView, visibility);

		// Polling starts only if this view and each ancestor up to changedView are not GONE; a
		// GONE view in between means this one is still not shown.
		if(visibility == View.VISIBLE)
		{
			View parent = this;
			while(parent != null && parent != changedView)
			{
				if(parent.getVisibility() == View.GONE)
				{
					return;
				}
				parent = (View) parent.getParent();
			}
			handler.postDelayed(layoutChecker, 1000);
		}
		else
		{
			// Any other visibility cancels the pending check, so no polling runs while hidden.
			handler.removeCallbacks(layoutChecker);
		}
	}
	
	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Attaching again calls onVisibilityChanged, which restarts the checks.
		handler.removeCallbacks(layoutChecker);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
        if(textOverlay != null)
        {
            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

            if(measuredWidth > 0 && measuredHeight > 0)
            {
                // Example: content 300x200 gives 1.5; with 600x600 available, height becomes
                // min(600, 400) = 400 and width 400 * 1.5 = 600.
                float aspectRatio = (textOverlay.getWidth() - textOverlay.paddingX() * 2) / (textOverlay.getHeight() - textOverlay.paddingY() * 2);

                if(aspectRatio > 1)
                {
                    measuredHeight = Math.min(measuredHeight, (int) (measuredWidth / aspectRatio));
                    measuredWidth = (int) (measuredHeight * aspectRatio);
                }
                else
                {
                    // Portrait or square content: 100x200 gives 0.5; with 600x600 available, width
                    // becomes min(600, 300) = 300 and height 300 / 0.5 = 600.
                    measuredWidth = Math.min(measuredWidth, (int) (measuredHeight * aspectRatio));
                    measuredHeight = (int) (measuredWidth / aspectRatio);
                }
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
            }
        }
		// Without an overlay, or with a zero size in either spec, the incoming specs pass through
		// unchanged.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		if(textOverlay == null)
			return;
		
		if(textOverlay.patternBitmap != null)
		{
			// An opaque paint color lets the shader draw at full alpha.
			paint.setColor(Color.BLACK);
			// The shader is rebuilt only when the pattern bitmap object changes; the else branch
			// clears texture so a pattern that returns gets its shader attached again.
			if(textureShader == null || texture != textOverlay.patternBitmap)
			{
				texture = textOverlay.patternBitmap;
				textureShader = new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				paint.setShader(textureShader);
			}
			BitmapShader shader = textureShader;
			Bitmap b = texture;
			TextOverlayStyle st = textOverlay.state;
			
			matrix.reset();
			RectF srcRect = new RectF(0, 0, b.getWidth(), b.getHeight());
			float dstWidth = textOverlay.getWidth() - textOverlay.paddingX() * 2;
			float dstHeight = textOverlay.getHeight() - textOverlay.paddingY() * 2;
			RectF dstRect = new RectF(0, 0, dstWidth, dstHeight);

			// START scales the bitmap uniformly to fit the content rect at its top-left corner;
			// the post calls then rotate about the origin, apply the style's scale and offset in
			// content units, and finally map content units to view pixels, e.g. a content width of
			// 300 in a 600-pixel view scales by 2.
			matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.START);
			matrix.postRotate(st.textureDegree);
			matrix.postScale(st.textureScaleX, st.textureScaleY);
			matrix.postTranslate(st.textureTranslateX, st.textureTranslateY);
			matrix.postScale(getWidth() / dstWidth, getHeight() / dstHeight);

			shader.setLocalMatrix(matrix);
			// Copies the overlay fill's color filter so the preview is tinted like the fill.
			paint.setColorFilter(textOverlay.fillPaint.getColorFilter());
		}
		else
		{
			texture = null;
			// Transparent with no shader makes drawPaint leave the view blank when there is no
			// pattern.
			paint.setColor(Color.TRANSPARENT);
			paint.setShader(null);
		}
		canvas.drawPaint(paint);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(gestureDetector != null)
		{
			// The detector's result is ignored; the return value comes from View's default
			// handling.
			gestureDetector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}
}
