/*
 * Shows an image with corners rounded by cornerRadius, 4dp by default, in one of two ways. With
 * clipEnabled, onDraw clips the canvas to a rounded rectangle and lets the ImageView draw
 * normally. With it off, setImageDrawable turns a bitmap or color drawable into imagePaint, and
 * onDraw fills a rounded rectangle with that paint instead of calling the ImageView's own drawing.
 * onSizeChanged keeps bounds equal to the view's size for both paths.
 */
package com.solsavex.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.editor.overlay.EditorUtils;

/**
 * Rounded ImageView
 */
public class RoundedImageView extends AppCompatImageView {

    public RectF bounds = new RectF();
    public Path clipPath = new Path();
	public Paint imagePaint;
    public float cornerRadius = EditorUtils.dpToPixels(4);
	/**
	 * Read in setImageDrawable, so it must already be false when a drawable is set for imagePaint
	 * to be built; changing it afterwards does not build one.
	 */
	public boolean clipEnabled = true;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

	@Override
    public void onDraw(Canvas canvas) {
		
		if (clipEnabled) {
			// The path is reset each frame so it holds a single rounded rectangle rather than
			// accumulating one per draw.
			clipPath.reset();
			clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
			// The clip stays in force for the rest of this onDraw, so the ImageView drawing below
			// is cut to the rounded shape.
			canvas.clipPath(clipPath);
		} else if (imagePaint != null) {
			// The bitmap shader has no matrix, so the bitmap is painted at its own pixel size from
			// the view's top-left, with edge pixels clamped beyond it. The return skips the
			// ImageView's own drawing, which would otherwise paint the drawable square-cornered on
			// top.
			canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, imagePaint);
			return;
		}
        
        // Reached when clipping is on, or when it is off but no imagePaint has been built, for
        // example for a drawable type other than bitmap or color; in that case the image is drawn
        // without rounding.
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        bounds.set(0, 0, w, h);
    }
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		
		if (!clipEnabled && drawable != null) {
			if (drawable instanceof BitmapDrawable) {
				// getDrawable() returns the drawable just passed to super, which the instanceof
				// check above has already shown is a BitmapDrawable.
				BitmapDrawable bd = (BitmapDrawable) getDrawable();
				Bitmap image = bd.getBitmap();
				BitmapShader shader = new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				
				imagePaint = new Paint();
				imagePaint.setAntiAlias(true);
				imagePaint.setShader(shader);
			} else if (drawable instanceof ColorDrawable) {
				int color = ((ColorDrawable) drawable).getColor();
				imagePaint = new Paint();
				imagePaint.setColor(color);
				imagePaint.setAntiAlias(true);
			}
		}
	}
}
