/*
 * Draws concentric rings that grow from the view's center and keep animating frame after frame.
 * Each onDraw pass draws every live ring, drops rings that have grown past half the width and
 * grows the rest by speed pixels. Once the newest ring is wider than maxRadius, it starts a new
 * one at the center. drawRipples schedules the next frame itself, so the animation runs as long as
 * the view keeps being drawn. The center and bounds come from viewWidth and viewHeight, which only
 * onMeasure sets.
 */
package com.velvavo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.editor.StorageUtils;

import com.velvavo.videoeditor.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

public class RippleView extends View {
    public List<Ring> rings;
    public Paint paint;
    public int color;
    /**
     * Read in dp from the attributes and converted to pixels in the constructor; it sets the
     * spacing at which a new ring starts.
     */
    public int maxRadius;
    /**
     * Pixels each ring's radius grows per drawn frame.
     */
    public int speed;
    public Context context;
    public boolean filled;
    public boolean fadeOut;
    public float viewHeight, viewWidth;

    public RippleView(Context context) {
        this(context,null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by index into R.styleable.mRippleView, so these indices must match its
        // order.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.mRippleView);
        color =typedArray.getColor(0, Color.BLUE);
        speed =typedArray.getInt(4, 1);
        maxRadius =typedArray.getInt(1, 10);
        filled =typedArray.getBoolean(3, false);
        fadeOut =typedArray.getBoolean(2, false);
        typedArray.recycle();

        this.context =getContext();

        paint =new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(StorageUtils.dpToPx(this.context, 1));
        if(filled){
            paint.setStyle(Paint.Style.FILL);
        }else{
            paint.setStyle(Paint.Style.STROKE);
        }
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        rings =new ArrayList<>();
        // Seed with one ring at radius 0 and full opacity; later rings are only spawned from the
        // newest one.
        Ring ring =new Ring(0, 255);
        rings.add(ring);
        maxRadius =StorageUtils.dpToPx(this.context, maxRadius);
        setBackgroundColor(Color.TRANSPARENT);
    }


    public final void drawRipples(Canvas canvas) {
        canvas.save();
        for(int i = 0; i < rings.size(); i++){
            Ring ring =rings.get(i);
            paint.setAlpha(ring.alpha);
            canvas.drawCircle(viewWidth /2, viewHeight /2, ring.radius-paint.getStrokeWidth(), paint);

            // Removing at i shifts the next ring into slot i, so i-- keeps it from being skipped.
            if(ring.radius> viewWidth /2){
                rings.remove(i);
                i--;
            }else{
                // Alpha falls linearly to 0 at half the width and is computed after drawing, so it
                // applies on the next frame. With width 200 and radius 50, alpha is 255 - 2.55 *
                // 50 = 127.
                if(fadeOut){
                    ring.alpha =(int)(255.0-255.0/(viewWidth/2.0)*ring.radius);
                }
                ring.radius = ring.radius +speed;
            }
        }

        // Only the newest ring is checked, so rings start about maxRadius pixels apart. If the
        // list has emptied, no ring is added again.
        if(rings.size()>0){
            Ring previous =rings.get(rings.size()-1);
            if(previous.radius>maxRadius){
                Ring next =new Ring(0, 255);
                rings.add(next);
            }
        }

        // Requests the next frame from inside drawing, which keeps the animation running
        // continuously.
        postInvalidateOnAnimation();
        canvas.restore();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Exceptions from drawing are reported to Crashlytics instead of propagating. If one
        // occurs before postInvalidateOnAnimation, no next frame is requested from here.
        try {
            drawRipples(canvas);
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Only EXACTLY specs are honored; AT_MOST and UNSPECIFIED both fall back to 120 dp,
        // whatever limit the parent gives.
        if(widthMode == MeasureSpec.EXACTLY){
            viewWidth = widthSize;
        }else{
            viewWidth = StorageUtils.dpToPx(context,120);
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            viewHeight = heightSize;
        } else {
            viewHeight = StorageUtils.dpToPx(context,120);
        }


        setMeasuredDimension((int) viewWidth, (int) viewHeight);
    }

    public class Ring{
        public int radius;
        public int alpha;

        public Ring(int radius,int alpha) {
            this.radius = radius;
            this.alpha = alpha;
        }
    }

}
