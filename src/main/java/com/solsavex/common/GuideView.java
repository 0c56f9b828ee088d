/*
 * Dims the whole view with translucent black and keeps a list of GuideItem entries that onDraw
 * goes through with a clearing paint. The view consumes every touch event.
 */
package com.solsavex.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class GuideView extends View 
{
	public final class GuideItem
	{
		
	}
	
	public GuideView(Context context)
	{
		this(context, null);
	}

	public GuideView(Context context, AttributeSet attrs)
	{
		this(context, attrs, -1);
	}

	public GuideView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		new Paint();
		// A software layer gives the view its own bitmap, so the SRC_OUT paint in onDraw is
		// composited into this view's pixels.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// The source colour is fully transparent. Under SRC_OUT the result alpha is src × (1 −
		// dst), so 0 × (1 − 180/255) = 0, and the drawn rect becomes fully transparent.
		clearPaint.setColor(0);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

		final float maxTextSize = 60;
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.rgb(255, 138, 128));
		textPaint.setTextSize(maxTextSize);
		
	}
	
	/**
	 * Field initialisers run after the super call and before the rest of the constructor body, so
	 * clearPaint is already set at the point the constructor configures it.
	 */
	public final Paint clearPaint = new Paint();
	public final ArrayList<GuideItem> guideItems = new ArrayList<>();
	
	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Returning true for every event, including ACTION_DOWN, keeps the rest of each gesture coming
	 * to this view. With an empty list, ACTION_UP does nothing more.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent e)
	{
		if (e.getAction() == MotionEvent.ACTION_UP)
		{
			for (GuideItem guideItem : guideItems)
			{
				if (getParent() != null)
				{
					e.getX();
					e.getY();
					throw null;
				}
			}
		}
		return true;
	}
	
	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
	}
	
	@Override
	public final void onDraw(Canvas canvas)
	{
	    // An alpha of 180 out of 255 makes the black layer about 70% opaque.
	    canvas.drawColor(Color.argb(180, 0, 0, 0));
		for (GuideItem guideItem : guideItems)
		{
			canvas.drawRect((Rect) null, clearPaint);
			throw null;
		}
	}
}
