/*
 * Draws an animated radio-button circle driven by one progress value, from 0 (unchecked color) to
 * 1 (checked color). setProgress stores the value and invalidates. onDraw treats the first half of
 * the range as filling the outline. The second half redraws the inner disc at a radius from
 * LogMessage.interpolate while blending from the unchecked to the checked color. Drawing goes into
 * an offscreen bitmap that is then copied onto the view. The three Paint objects are static and
 * shared by every instance, so each draw sets their colors before use.
 */
package com.velvavo.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

import androidx.annotation.Keep;

import app.editor.StorageUtils;

import com.velvavo.transcoder.App;

import app.outline.LogMessage;

public class RadioButton extends View {



    public ObjectAnimator animator;
    /**
     * Outer diameter in pixels; onDraw takes half of it as the base radius.
     */
    public int size = StorageUtils.dpToPx(App.application, 16);
    public int checkedColor;
    public int uncheckedColor;

    /**
     * Shared by all instances and created by the first constructor; the strokePaint null check
     * guards creation of all three.
     */
    public static Paint strokePaint;
    public static Paint ringPaint;
    /**
     * CLEAR mode erases pixels instead of painting them. It is only drawn onto the offscreen
     * bitmap, so it cuts holes there rather than in whatever lies under the view.
     */
    public static Paint clearPaint;
    public boolean checked;


    /**
     * onDraw treats 0 to 0.5 and 0.5 to 1 as two separate phases; the value is stored without
     * range checks.
     */
    public float progress;
    public boolean attached;

    /**
     * Offscreen buffer and the canvas drawing into it. onDraw rebuilds both when the width no
     * longer matches, and they stay null if allocation throws.
     */
    public Bitmap bitmap;
    public Canvas canvas;


    public RadioButton(Context context) {
        super(context);
        if (strokePaint == null) {
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStrokeWidth(StorageUtils.dpToPx(App.application, 2));
            strokePaint.setStyle(Paint.Style.STROKE);
            ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            clearPaint.setColor(0);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        // A failed allocation is swallowed; onDraw tries again and skips drawing while bitmap is
        // null.
        try {
            bitmap = Bitmap.createBitmap(
                    StorageUtils.dpToPx(App.application, size),
                    StorageUtils.dpToPx(App.application, size),
                    Bitmap.Config.ARGB_4444);
            canvas = new Canvas(bitmap);
        } catch (Throwable ignore) {

        }
    }

    @Keep
    public float getProgress() {
        return progress;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (bitmap == null || bitmap.getWidth() != getMeasuredWidth()) {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            try {
                bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                this.canvas = new Canvas(bitmap);
            } catch (Throwable ignore) {

            }
        }
        float radProgress = progress;
        // First phase: radProgress = progress / 0.5, so progress 0.25 gives 0.5. Both paints stay
        // at the unchecked color.
        if (radProgress <= 0.5f) {
            radProgress = progress / 0.5f;
            strokePaint.setColor(uncheckedColor);
            ringPaint.setColor(uncheckedColor);
        } else {
            // Second phase: radProgress runs back from 1 to 0 (progress 0.75 gives 0.5, progress 1
            // gives 0), so the blend factor 1 - radProgress rises to 1. An unchecked red of 100
            // and a checked red of 200 at factor 0.5 yield 150.
            radProgress = 2.0f - progress / 0.5f;
            // blend each channel from the unchecked color towards the checked color
            int color = Color.red(uncheckedColor);
            int diffRed = Color.red(checkedColor) - color;
            int red = color + (int) (diffRed * (1.0f - radProgress));
            color = Color.green(uncheckedColor);
            int diffGreen = Color.green(checkedColor) - color;
            int green = color + (int) (diffGreen * (1.0f - radProgress));
            color = Color.blue(uncheckedColor);
            int diffBlue = Color.blue(checkedColor) - color;
            int blue = color + (int) (diffBlue * (1.0f - radProgress));
            color = Color.rgb(red, green, blue);
            strokePaint.setColor(color);
            ringPaint.setColor(color);
        }
        if (bitmap != null) {
            // Clear the previous frame so old pixels do not build up.
            bitmap.eraseColor(0);
            // The radius shrinks from size/2 by (radProgress + 1) dp, so the outline is smallest,
            // 2 dp in, at progress 0.5.
            float bitmapRad = (size / 2 - (radProgress + 1.0f) * getContext().getResources().getDisplayMetrics().density);
            this.canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, bitmapRad, strokePaint);
            // Fill a disc 1 dp inside the outline, then erase a hole of that radius times (1 -
            // radProgress). At progress 0 the hole covers the whole disc, leaving only the
            // outline; at 0.5 the hole is gone and the circle is solid.
            if (progress <= 0.5f) {
                this.canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, bitmapRad - StorageUtils.dpToPx(App.application, 1), ringPaint);
                this.canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, (bitmapRad - StorageUtils.dpToPx(App.application, 1)) * (1.0f - radProgress), clearPaint);
            } else {
                this.canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, LogMessage.interpolate(bitmapRad - StorageUtils.dpToPx(App.application, 1), size / 4, radProgress, (size / 4)), ringPaint);
            }
            // Copy the composed bitmap onto the real canvas at the view origin.
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        uncheckedColor = color;
        invalidate();
    }

    public void setCheckedColor(int color) {
        checkedColor = color;
        invalidate();
    }

    @Keep
    public void setProgress(float value) {
        // Equal values return early without a redraw.
        if (progress == value) {
            return;
        }
        progress = value;
        invalidate();
    }

    public void setSize(int value) {
        // Stores the value without invalidating; it takes effect on the next draw.
        if (size == value) {
            return;
        }
        size = value;
    }

}
