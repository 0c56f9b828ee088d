/*
 * Horizontal dial control: a drag changes a float offset, and onDraw draws ticks as if they sat
 * five degrees apart on a circle seen edge-on, fading toward the edges, with a fixed indicator bar
 * in the middle. offset is the shared state: onTouchEvent clamps and updates it, setProgress and
 * getProgress convert it at five units per progress unit, and onDraw turns it into a tick
 * rotation. The listener hears touch down, each value change and touch up.
 */
package com.solsavex.addtext.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velvavo.videoeditor.R;
import app.editor.overlay.EditorUtils;

public class WheelView extends View
{
	public Paint stepPaint, markPaint, disabledPaint;
	/**
	 * Raw wheel value, kept between -range and range by touch input; progress is offset / 5.
	 */
	public float offset;
	
	public int range = 500;
	
	public boolean dragging;
	public float touchStartX;
	public float touchStartY;
	public RectF indicatorRect;
	public boolean onlyPositive = false;
	public int screenWidth;
	public OnWheelChangeListener listener;
	
	
	public WheelView(Context context) {
		this(context, null);
	}
	
	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}
	
	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		indicatorRect = new RectF(0f, 0f, 0f, 0f);
		
		stepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		stepPaint.setStyle(Paint.Style.FILL);
		stepPaint.setColor(Color.DKGRAY);
		stepPaint.setAlpha(255);
		
		markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		markPaint.setStyle(Paint.Style.FILL);
		markPaint.setColor(0xFF51BDF3);
		markPaint.setAlpha(255);
		
		disabledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		disabledPaint.setStyle(Paint.Style.FILL);
		disabledPaint.setColor(EditorUtils.getThemeColor(context, R.attr.someColor2));
		disabledPaint.setAlpha(255);
		
	}
	
	public void drawTick(Canvas canvas, int index, float currentIndicatorPosition, int width, int height,
						 boolean isMarker, Paint defaultPaint) {
		// Circle radius in pixels: half the screen width less 70dp, which does not depend on the
		// view's own width.
		int offsetX = (int) (screenWidth / 2f - EditorUtils.dpToPx(70f));
		
		// Projects the tick's angle onto the x axis: index 6 with no fraction gives 30 degrees,
		// and sin 30 = 0.5 puts the tick half a radius right of center, with alpha 255 * (1 -
		// 0.25) = 191.
		int x = (int) (offsetX * Math.cos(Math.toRadians(90f - (index * 5 + currentIndicatorPosition))));
		x = width / 2 + x;
		float xFraction = (float) Math.abs(x - width / 2) / offsetX;
		int alpha = (int) (255 * (1 - xFraction * xFraction));
		alpha = Math.max(0, alpha);
		alpha = Math.min(255, alpha);
		
		Paint p = defaultPaint;
		if(isMarker)
			p = markPaint;
		p.setAlpha(alpha);
		
		final int markStrokeWidth = 4;
		final int stepStrokeWidth = 2;
		int strokeWidth = isMarker ? markStrokeWidth : stepStrokeWidth;
		
		final float markHeight = 16f;
		final float stepHeight = 12f;
		int stickHeight = EditorUtils.dpToPixels(isMarker ? markHeight : stepHeight);
		
		// The fade alpha was already set on p, so disabled ticks use disabledPaint's own full
		// alpha.
		if(!isEnabled())
			p = disabledPaint;
		
		canvas.drawRect(x - strokeWidth / 2, (height - stickHeight) / 2, x + strokeWidth / 2,
						(height + stickHeight) / 2, p);
	}
	
	public int getMax() {
		return range / 5;
	}
	
	// Return -max to max
	public float getProgress() {
		return offset / 5f;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int width = getWidth();
		int height = getHeight();
		// Ticks turn two degrees per unit of offset, and Java's % keeps the sign, so offset 12
		// gives position -24, fraction -4 and currentIndex floor(-4.8) = -5.
		float currentIndicatorPosition = -offset * 2;
		
		float step = 5f;
		float offsetModuloStep = currentIndicatorPosition % step;
		int currentIndex = (int) Math.floor(currentIndicatorPosition / step);
		
		// Draws 16 ticks on the positive side and 15 mirrored at negative indices; ticks between
		// zero and the current index use markPaint.
		for(int i = 0; i < 16; i++) {
			Paint p = stepPaint;
			
			if(i < currentIndex || (i == 0 && offsetModuloStep < 0))
				p = markPaint;
			
			drawTick(canvas, i, offsetModuloStep, width, height, i == currentIndex ||
					(i == 0 && currentIndex == -1), p); // draw ticks
			
			if(i != 0) {
				int num = -i;
				// mirror image
				p = num > currentIndex ? markPaint : stepPaint;
				drawTick(canvas, num, offsetModuloStep, width, height, num == (currentIndex + 1), p);
			}
		}
		// Tick drawing left a faded alpha on markPaint, so it is reset here to keep the center
		// indicator opaque.
		markPaint.setAlpha(255);
		canvas.drawRoundRect(indicatorRect, EditorUtils.dpToPx(2), EditorUtils.dpToPx(2),
							 isEnabled() ? markPaint : disabledPaint);
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Recompute measures
		float indicatorWidth = EditorUtils.dpToPx(3);
		float indicatorHeight = EditorUtils.dpToPx(22);
		// A 3dp by 22dp bar centered in the view; the ticks move underneath it.
		indicatorRect.left = (w - indicatorWidth) / 2f;
		indicatorRect.top = (h - indicatorHeight) / 2f;
		indicatorRect.right = (w + indicatorWidth) / 2f;
		indicatorRect.bottom = (h + indicatorHeight) / 2f;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if(!isEnabled())
			return false;
		
		int action = e.getActionMasked();
		float x = e.getX();
		float y = e.getY();
		
		if(action == MotionEvent.ACTION_DOWN) {
			dragging = false;
			touchStartX = x;
			touchStartY = y;
			if(listener != null)
				listener.onTouchDown();
		} else if(action == MotionEvent.ACTION_MOVE) {
			float dx = touchStartX - x;
			
			// Until a drag starts, a move that is not more horizontal than vertical returns false.
			if(!dragging && !(Math.abs(dx) > Math.abs(touchStartY - y))) {
				return false;
			}
			dragging = true;
			
			// Once the wheel has claimed a horizontal drag, this stops a scrolling parent from
			// taking over the gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
			
			// Pixels become offset through density and two constants: a 100px move at density 2 is
			// 50dp, / pi is about 15.9, / 1.65 is about 9.6 offset, or about 1.9 progress; moving
			// left raises the value.
			float newOffset = offset + (float) ((dx / getResources().getDisplayMetrics().density)
					/ Math.PI / 1.65f);
			newOffset = Math.max(-range, Math.min(range, newOffset));
			if(onlyPositive && newOffset < 0)
				newOffset = 0;
			
			// touchStartX advances only when the offset changes, so very small moves add up;
			// values within 0.05 of zero snap to exactly 0.
			if(Math.abs(newOffset - offset) > 0.001) {
				if(Math.abs(newOffset) < 0.05)
					offset = 0;
				else
					offset = newOffset;
				invalidate();
				if(listener != null)
					listener.onValueChanged(offset / 5f);
				
				touchStartX = x;
			}
		} else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// onTouchUp receives the raw offset, while onValueChanged receives offset / 5.
			if(listener != null)
				listener.onTouchUp(offset);
		}
		
		return true;
	}
	
	public void setListener(OnWheelChangeListener listener) {
		this.listener = listener;
	}
	
	public void setMarkColor(int color) {
		markPaint.setColor(color);
	}
	
	public void setMax(int max) {
		// Stores the limit in offset units, five per progress unit, matching getProgress.
		range = max * 5;
	}
	
	public void setOnlyPositiveValues(boolean positively) {
		this.onlyPositive = positively;
	}
	
	public void setProgress(float f) {
		offset = f * 5f;
		invalidate();
	}
	
	public void setStepColor(int color) {
		stepPaint.setColor(color);
	}
	
	public interface OnWheelChangeListener
	{
		void onTouchDown();
		
		void onTouchUp(float value);
		
		void onValueChanged(float value);
	}
	
	/**
	 * Gives empty touch callbacks and leaves onValueChanged for the subclass to implement.
	 */
	abstract public static class OnWheelChangeAdapter implements OnWheelChangeListener
	{
		@Override
		public void onTouchDown() {}
		
		@Override
		public void onTouchUp(float value) {}
	}
}
