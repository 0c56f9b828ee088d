package com.solsavex.addtext.video;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;

import com.velvavo.videoeditor.R;

/**
 * A custom View that visualizes a given {@link Interpolator} by drawing its curve.
 */
public class InterpolatorView extends View {

    /**
     * Static, so every instance shares it. At 0.75 the curve is drawn at three quarters of the
     * size, centered, with a 12.5% margin on each side.
     */
    public static float scale = .75f;
    // Paint for drawing the interpolator curve.
    public Paint graphPaint;
    // The path that represents the interpolator curve.
    public Path graphPath;
    // The interpolator to be visualized.
    public Interpolator interpolator = new BounceInterpolator();

    public InterpolatorView(Context context) {
        this(context, null);
    }

    public InterpolatorView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public InterpolatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Initialize the paint object for the interpolator curve.
        graphPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        graphPaint.setStyle(Paint.Style.STROKE);
        graphPaint.setStrokeWidth(5f);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.InterpolatorView);
        // Blue is used when the layout does not set graphColor.
        int tcolor = a.getColor(R.styleable.InterpolatorView_graphColor, 0xFF0000FF);
        graphPaint.setColor(tcolor);
        a.recycle();
    }

    /**
     * Builds the path for the interpolator curve by sampling the interpolator.
     *
     * @param w The width of the view.
     * @param h The height of the view.
     */
    public final void buildPath(int w, int h) {
        // y is flipped so interpolation 0 sits at the bottom edge and 1 at the top edge.
        graphPath = new Path();
        graphPath.moveTo(0, h);
        // Create the curve by connecting sampled points with straight line segments.
        for (float i = 0f; i <= 1f; i += .01f)
            graphPath.lineTo(w * i, h - interpolator.getInterpolation(i) * h);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Shifts by half the space left over after scaling. Example: width 400 shifts by 50, and
        // the scaled width of 300 is then centered.
        canvas.translate((getWidth() * (1 - InterpolatorView.scale)) / 2, (getHeight() * (1 - InterpolatorView.scale)) / 2);
        canvas.scale(InterpolatorView.scale, InterpolatorView.scale);
        // graphPath exists only after buildPath has run, which first happens in onSizeChanged.
        canvas.drawPath(graphPath, graphPaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildPath(w, h);
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        // Before the first layout the size is zero; the path is built later in onSizeChanged.
        if (getWidth() > 0 && getHeight() > 0) {
            buildPath(getWidth(), getHeight());
            invalidate();
        }
    }
}
