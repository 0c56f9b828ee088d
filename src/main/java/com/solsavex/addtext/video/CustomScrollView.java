/*
 * HorizontalScrollView with the usual three constructors chained together, so instances made in
 * code and from XML both use the platform's horizontalScrollViewStyle by default.
 */
package com.solsavex.addtext.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class CustomScrollView extends HorizontalScrollView
{

    public CustomScrollView(Context context)
	{
        this(context, null);
    }

    public CustomScrollView(Context context, AttributeSet attrs)
	{
        this(context, attrs, android.R.attr.horizontalScrollViewStyle);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle)
	{
        super(context, attrs, defStyle);
    }
}
