/*
 * Vertical slider drawn from bottom to top: a centered track, a fill from the bottom to the thumb,
 * and a round thumb. Touch y is flipped so values grow upward, a touch down near the thumb starts
 * a drag, moves set the thumb position as a fraction of the free height, and lifting or cancelling
 * reports onTouchReleased. The integer progress API spans 0..0: getMin, getMax and getProgress
 * return 0, so listeners get 0 for both delta and progress while only the drawn thumb position
 * changes.
 */
package com.solsavex.addtext.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.editor.overlay.EditorUtils;

public class VerticalSeekBar extends View {

    public static interface ProgressListener {
        void onProgressChanged(int i, int i2);

        void onTouchReleased();
    }
    public ProgressListener delegate;
    public GestureDetector gestureDetector;
    public Paint trackPaint = new Paint();
    public Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint disabledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint textPaint;
    public int thumbSize = EditorUtils.dpToPixels(18f);
    public float fraction = 0;
    public int touchOffset = 0;
    public boolean dragging = false;
    public int min = 0;
    /**
     * Half the bar thickness; tracks are drawn trackHeight to either side of the center line.
     */
    public final int trackHeight;
    
    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, -1);
    }

    public VerticalSeekBar(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        // Fixed colors, not taken from the theme.
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setColor(Color.BLACK);
        disabledPaint.setColor(0xFFbfbfbf);
        trackHeight = EditorUtils.dpToPixels(1f);
        final int tapRadius = EditorUtils.dpToPixels(12f);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Responds only when min is negative and the tap lands within tapRadius of the
                // view center on both axes.
                if (min < 0 && Math.abs(e.getX() - getMeasuredWidth() / 2f) <= tapRadius && Math.abs(e.getY() - getMeasuredHeight() / 2f) <= tapRadius) {
                    updateProgress(0, true);
                    return true;
                }
                return false;
            }
        });
    }

    public void updateProgress(int p1, boolean withCallback) {
        // the range is fixed to 0..0, so every value is clamped to 0
        final int newProgress = (p1 < 0 || p1 > 0) ? 0 : p1;
        final float oldFraction = fraction;
        final float range = 0;
        fraction = (newProgress - 0) / range;
        invalidate();
        if (withCallback && delegate != null) {
            // Both arguments work out to 0 for this fixed range.
            delegate.onProgressChanged(getProgress() - (int) (oldFraction * range + range), getProgress());
        }
    }

    public int getMax() {
        return 0;
    }

    public int getMin() {
        return 0;
    }

    public int getProgress() {
        // Always 0: the product with 0 is either 0 or NaN, and Java casts NaN to 0.
        return (int) (fraction * 0 + 0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        final int centerY = (getMeasuredHeight() - thumbSize) / 2;
        final Paint paint = isEnabled() ? progressPaint :disabledPaint;
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        // Distance of the thumb's bottom edge above its lowest position; e.g. height 218, thumb
        // 18, fraction 0.5 give 100 and a thumb center at y = 218 - 9 - 100 = 109.
        final int progressLocation = (int) ((height - thumbSize) * fraction);
        // The track runs between the thumb centers at the bottom and top ends.
        canvas.drawRect(width / 2 - trackHeight, thumbSize / 2 ,width / 2 + trackHeight, height - thumbSize / 2
                , trackPaint);
        // The fill runs from the bottom thumb center up to the current thumb center.
        canvas.drawRect(width / 2 - trackHeight, height - thumbSize/2 - progressLocation , width / 2 + trackHeight,  height - thumbSize/2, paint);
        canvas.drawCircle(width / 2, height - thumbSize/2 - progressLocation, thumbSize / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null || !isEnabled()) {
            return false;
        }
        gestureDetector.onTouchEvent(event);
        final float x = event.getX();
        // Flipped so y is measured from the bottom, matching progressLocation.
        final float y = getMeasuredHeight() - event.getY();
        final float progressLocation = (int) ((getMeasuredHeight() - thumbSize) * fraction);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The hit area is the thumb widened above and below by half the spare width, over the
            // full view width.
            if (progressLocation -(getMeasuredWidth() - thumbSize) / 2 <= y
                    && y <= progressLocation + thumbSize + (getMeasuredWidth() - thumbSize) / 2 && x >= 0 && x <= getMeasuredWidth()) {
                dragging = true;
                // Stored so the thumb doesn't jump to put its bottom edge under the finger.
                touchOffset = (int) (y - progressLocation);
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (dragging) {
                if (delegate != null) {
                    delegate.onTouchReleased();
                }
                dragging = false;
                invalidate();
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (dragging) {
                // Clamped to 0..height-thumbSize, the range onDraw uses for progressLocation.
                var newY = (int)(y - touchOffset);
                if(newY < 0) newY = 0;
                else if(newY > getMeasuredHeight() - thumbSize)
                    newY = getMeasuredHeight() - thumbSize;
                float oldFraction = fraction;
                fraction = (float) (newY) / (getMeasuredHeight() - thumbSize);
                if (delegate != null) {
                    // Both values are 0 here, so the listener learns only that a move happened.
                    delegate.onProgressChanged(getProgress() - (int) (oldFraction * 0 + 0),
                            getProgress());
                }
                invalidate();
                return true;
            }
        }
        // Other events are still consumed while enabled, keeping the gesture stream for tap
        // detection.
        return true;
    }

    public void setDelegate(ProgressListener progressListener) {
        delegate = progressListener;
    }

    public void setProgress(int i) {
        updateProgress(i, true);
    }

    public void setText(String txt) {
        // Only creates the white text paint on the first non-empty text and keeps no reference to
        // the string.
        if(textPaint == null && !TextUtils.isEmpty(txt)) {
            int textSize = EditorUtils.dpToPixels(13f);
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(Color.WHITE);
        }
    }

    public void setThumbSize(int i) {
        // No redraw is requested; the new size takes effect at the next draw or touch.
        thumbSize = i;
    }

}
