/*
 * Image view that always measures itself as a square, with the side chosen by
 * EditorUtils.resolveSize from both measure specs rather than from the drawable's size.
 */
package com.solsavex.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.editor.overlay.EditorUtils;

/**
 * ImageView with square layout
 */
public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context ctx) {
        super(ctx);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super.onMeasure is not called; setMeasuredDimension alone meets the measure contract
		// here.
		int resolvedSize = EditorUtils.resolveSize(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(resolvedSize, resolvedSize);
	}
}
