/*
 * Image view that sets its measured height from its width times heightRatio, which defaults to
 * 1.0. A non-positive ratio falls back to the normal ImageView measuring.
 */
package com.solsavex.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class DynamicHeightImageView extends AppCompatImageView {

    public float heightRatio;

    public DynamicHeightImageView(final Context context, final AttributeSet attributeSet) {

        super(context, attributeSet);
        this.heightRatio = 1.0f;
    }

    public DynamicHeightImageView(final Context context) {

        super(context);
        this.heightRatio = 1.0f;
    }

    /**
     * Returns the stored float widened to double.
     */
    public double getHeightRatio() {
        return this.heightRatio;
    }

    /**
     * Only requests a new layout when the value actually changes.
     */
    public void setHeightRatio(final float r) {

        if (r != this.heightRatio) {

            this.heightRatio = r;
            this.requestLayout();
        }
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        if (this.heightRatio > 0.0f) {

            final int n = View.MeasureSpec.getSize(widthMeasureSpec);
            if (n != 0) {
                // For example, a width of 400 with a ratio of 0.75 gives 400 × 0.75 = 300 px of
                // height.
                this.setMeasuredDimension(n, (int) (n * this.heightRatio));
            } else {
                // With no width to go on, the width is derived from the height instead: a height
                // of 300 at ratio 0.75 gives a width of 400.
                final int height = View.MeasureSpec.getSize(heightMeasureSpec);
                this.setMeasuredDimension((int) (height / this.heightRatio), height);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
