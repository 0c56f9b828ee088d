/*
 * FrameLayout that overrides both of its touch hooks. It has only the two constructors that take
 * attributes, so it is built through layout inflation or by code that supplies an AttributeSet.
 */
package com.solsavex.common.anim.zoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class GalleryFrameLayout extends FrameLayout
{
	public GalleryFrameLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public GalleryFrameLayout(Context context,
							  AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Neither touch hook calls super, so FrameLayout's own touch handling never runs for this
	 * view.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent e)
	{
		throw null;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent e)
	{
		throw null;
	}

}
