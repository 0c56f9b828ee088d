/*
 * A horizontal slider that maps a thumb position, stored as a fraction from 0 to 1, onto an
 * integer range. A touch down near the thumb starts a drag. Moves update the fraction and report
 * progress to the delegate, and up or cancel ends the drag with a stop report. applyProgress
 * clamps an integer into the range and sets the fraction, and getProgress converts back. onDraw
 * paints the track and fills it from the start when minProgress is zero; otherwise it fills from
 * the centre toward the thumb and marks the centre.
 */
package com.velvavo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import base.util.DisplayUtils;

import com.velvavo.transcoder.App;

import lib.video.editor.SeekBarProgressHandler;
import lib.video.widgets.SeekBarGestureListener;

public class EditorSeekBar extends View {

    /**
     * Half the track thickness: the track spans barHeight above and below the vertical centre, so
     * it is about 2 dp thick.
     */
    public final int barHeight;
    public Paint backgroundPaint = new Paint();
    public Paint enabledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint disabledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Thumb diameter in pixels; the thumb's left edge travels from 0 to width minus thumbSize.
     */
    public int thumbSize = DisplayUtils.dpToPxSize(App.context, 16.0F);
    public int minProgress;
    public int maxProgress;
    /**
     * Distance from the thumb's left edge to the finger at touch down, subtracted during moves so
     * the thumb does not jump to sit under the finger.
     */
    public int touchOffset = 0;
    /**
     * Thumb position as a share of the travel width (width minus thumbSize); 0 is the left end, 1
     * the right end.
     */
    public float fraction = 0f;
    public boolean dragging = false;
    public GestureDetector gestureDetector;
    public ProgressDelegate delegate;

    /**
     * Each notification casts the delegate to SeekBarProgressHandler, so any delegate set must
     * also be that type.
     */
    public interface ProgressDelegate {
    }

    public EditorSeekBar(Context context) {
        this(context, null);
    }

    public EditorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public EditorSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        backgroundPaint.setColor(0xffcccccc);
        enabledPaint.setColor(0xff000000);
        disabledPaint.setColor(0xffbfbfbf);
        barHeight = DisplayUtils.dpToPx(App.context, 1.0F);

        int touchSlop = DisplayUtils.dpToPx(context, 12.0F);
        gestureDetector = new GestureDetector(context, new SeekBarGestureListener(this, touchSlop));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null || !isEnabled()) {
            return false;
        }
        // The gesture detector sees every event first; its result is ignored, and the drag logic
        // below runs regardless.
        gestureDetector.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        int thumbX = (int) ((getMeasuredWidth() - thumbSize) * fraction);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The hit area is widened by half the spare height on each side; e.g. height 48 and
            // thumb 16 give 16 extra pixels, so a thumb at x=100 accepts 84..132.
            int additionWidth = (getMeasuredHeight() - thumbSize) / 2;
            if (thumbX - additionWidth <= x && x <= thumbX + thumbSize + additionWidth && y >= 0 && y <= getMeasuredHeight()) {
                dragging = true;
                touchOffset = (int) (x - thumbX);
                // Keeps a scrolling parent from taking over the gesture once a drag has begun.
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Only a drag that began on the thumb reports a stop.
            if (dragging) {
                if (delegate != null) {
                    ((SeekBarProgressHandler) delegate).onStopTracking();
                }
                dragging = false;
                invalidate();
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (dragging) {
                // e.g. width 216 and thumb 16 give a travel of 200; a finger at 150 with offset 10
                // puts the thumb at 140, so the fraction is 0.7.
                int newThumbX = (int) (x - touchOffset);
                if (newThumbX < 0) {
                    newThumbX = 0;
                } else if (newThumbX > getMeasuredWidth() - thumbSize) {
                    newThumbX = getMeasuredWidth() - thumbSize;
                }
                fraction = (float) newThumbX / (float) (getMeasuredWidth() - thumbSize);
                if (delegate != null) {
                    ((SeekBarProgressHandler) delegate).onProgressChanged((Integer) getTag(), getProgress());
                }
                invalidate();
                return true;
            }
        }
        // Events are consumed even when no drag is active, so touches off the thumb do not reach
        // the parent.
        return true;
    }

    public void setDelegate(ProgressDelegate delegate) {
        this.delegate = delegate;
    }

    public void setProgress(int progress) {
        applyProgress(progress, true);
    }

    public void applyProgress(int progress, boolean notify) {
        // Clamps into the range; e.g. range -50..50 turns 80 into 50 (fraction 1.0), and 0 gives
        // fraction 0.5.
        int progressCounter = progress < minProgress ? minProgress : progress > maxProgress ? maxProgress : progress;
        fraction = (float) (progressCounter - minProgress) / (float) (maxProgress - minProgress);
        invalidate();
        // Passing notify as false moves the thumb without calling the delegate.
        if (notify && delegate != null) {
            ((SeekBarProgressHandler) delegate).onProgressChanged((Integer) getTag(), getProgress());
        }
    }

    public int getProgress() {
        // The cast truncates toward zero; e.g. range 0..10 at fraction 0.37 gives 3.7, which
        // becomes 3.
        return (int) (minProgress + fraction * (maxProgress - minProgress));
    }

    /**
     * The fraction is left unchanged, so the thumb stays put and getProgress reads it against the
     * new range until setProgress is called.
     */
    public void setRange(int from, int to) {
        minProgress = from;
        maxProgress = to;
    }

    public static int getMinProgress(EditorSeekBar object) {
        return object.minProgress;
    }

    @Override
    public void onDraw(Canvas canvas) {
        final Paint paint = isEnabled() ? enabledPaint : disabledPaint;
        int thumbY = (getMeasuredHeight() - thumbSize) / 2;
        int thumbX = (int) ((getMeasuredWidth() - thumbSize) * fraction);
        // The grey track is inset by half a thumb at each end, so its ends sit under the thumb's
        // centre at the extremes.
        canvas.drawRect(thumbSize / 2, getMeasuredHeight() / 2 - barHeight, getMeasuredWidth() - thumbSize / 2, getMeasuredHeight() / 2 + barHeight, backgroundPaint);
        // A range starting at zero fills from the track start to the thumb's left edge. Any other
        // range is treated as centred: a short vertical mark at the midline and a fill between the
        // midline and the thumb.
        if (minProgress == 0) {
            canvas.drawRect(thumbSize / 2, getMeasuredHeight() / 2 - barHeight, thumbX, getMeasuredHeight() / 2 + barHeight, paint);
        } else {
            // The centre mark sits just left of the midline when the thumb is in the right half,
            // and just right of it otherwise.
            if (fraction > 0.5f) {
                canvas.drawRect(getMeasuredWidth() / 2 - barHeight, (getMeasuredHeight() - thumbSize) / 2, getMeasuredWidth() / 2, (getMeasuredHeight() + thumbSize) / 2, paint);
                canvas.drawRect(getMeasuredWidth() / 2, getMeasuredHeight() / 2 - barHeight, thumbX, getMeasuredHeight() / 2 + barHeight, paint);
            } else {
                canvas.drawRect(getMeasuredWidth() / 2, (getMeasuredHeight() - thumbSize) / 2, getMeasuredWidth() / 2 + barHeight, (getMeasuredHeight() + thumbSize) / 2, paint);
                canvas.drawRect(thumbX, getMeasuredHeight() / 2 - barHeight, getMeasuredWidth() / 2, getMeasuredHeight() / 2 + barHeight, paint);
            }
        }
        canvas.drawCircle(thumbX + thumbSize / 2, thumbY + thumbSize / 2, thumbSize / 2, paint);
    }
}
