/*
 * Horizontal slider that keeps its position as a fraction from 0 to 1 of the min..max range and
 * derives the integer progress from it by rounding. A touch down near the thumb starts a drag;
 * moves turn the finger position into a new fraction and report the change to the delegate, and
 * lifting or cancelling reports onTouchReleased. When min is negative, a single tap at the center
 * resets to the middle value. Drawing shows a full track, a filled part from the left end (min of
 * 0) or from the center, a round thumb and optional centered text on the thumb.
 */
package com.solsavex.addtext.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.velvavo.videoeditor.R;
import app.editor.overlay.EditorUtils;

public class EditorSeekBar extends View {

    /**
     * onProgressChanged gets the new progress and its difference from the progress before the
     * change, both rounded the same way as getProgress.
     */
    public static interface ProgressListener {
        void onProgressChanged(int delta, int progress);

        void onTouchReleased();
    }
    public ProgressListener delegate;
    public GestureDetector gestureDetector;
    public Paint trackPaint = new Paint();
    public Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint disabledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint textPaint;
    public int thumbSize = EditorUtils.dpToPixels(18f);
    /**
     * Position of the thumb between 0 (left end, min) and 1 (right end, max); every progress value
     * is computed from it.
     */
    public float fraction = 0;
    /**
     * Distance from the thumb's left edge to the finger at touch down, subtracted during moves so
     * the thumb doesn't jump under the finger.
     */
    public int touchOffset = 0;
    public boolean dragging = false;
    public int max = 100;
    public int min = 0;
    public int trackHeight;
    public int textSize;
    public String text;
    public boolean centerIndicatorEnabled = true;
    
    public EditorSeekBar(Context context) {
        this(context, null);
    }

    public EditorSeekBar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, -1);
    }

    public EditorSeekBar(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        int progressColor = EditorUtils.getThemeColor(context, R.attr.themeElementColor);
        int trackColor = EditorUtils.getThemeColor(context, R.attr.someColor2);
        trackPaint.setColor(trackColor);
        progressPaint.setColor(progressColor);
        disabledPaint.setColor(trackColor);
        trackHeight = EditorUtils.dpToPixels(1f);
        final int tapRadius = EditorUtils.dpToPixels(12f);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Counts only when min is negative and the tap lands within tapRadius of the view
                // center on both axes; the reset value uses integer division, e.g. -50..50 gives 0
                // and -100..50 gives -25.
                if (min < 0 && Math.abs(e.getX() - getMeasuredWidth() / 2f) <= tapRadius && Math.abs(e.getY() - getMeasuredHeight() / 2f) <= tapRadius) {
                    updateProgress((min + max) / 2, true);
                    if (delegate != null) {
                        delegate.onTouchReleased();
                    }
                    return true;
                }
                return false;
            }
        });
        textSize = EditorUtils.dpToPixels(13f);
        min = 0;
        max = 100;
    }

    public void updateProgress(int p1, boolean withCallback) {
        final int newProgress;
        // Clamps into min..max, e.g. with 0..100 an input of 150 becomes 100 and -5 becomes 0.
        if (p1 >= min) {
            newProgress = (p1 > max) ? max : p1;
        } else {
            newProgress = min;
        }
        final float oldFraction = fraction;
        // Example: range -50..50 and progress 25 gives (25 + 50) / 100 = 0.75.
        fraction = (float) (newProgress - min) / (max - min);
        invalidate();
        if (withCallback && delegate != null) {
            // The old value is rounded exactly like getProgress, so the delta matches the values
            // the listener sees, e.g. 50 to 75 on 0..100 reports (25, 75).
            delegate.onProgressChanged(getProgress() - Math.round(oldFraction * (max - min) + min), getProgress());
        }
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public int getProgress() {
        // Rounds to the nearest integer, e.g. fraction 0.755 on 0..100 gives 75.5 and returns 76.
        return Math.round(fraction * (max - min) + min);
    }

    public int getThumbSize() {
        return thumbSize;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Top of the square holding the thumb, so the thumb sits vertically centered.
        final int centerY = (getMeasuredHeight() - thumbSize) / 2;
        final Paint paint = isEnabled() ? progressPaint :disabledPaint;
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        // The thumb's left edge travels over width minus thumbSize so the whole thumb stays
        // inside; e.g. width 218, thumb 18, fraction 0.5 gives left edge 100 and center 109.
        final int progressLocation = (int) ((width - thumbSize) * fraction);
        final int centerXLocation = progressLocation + thumbSize / 2;
        // Full track runs between the thumb centers at both ends and is 2 * trackHeight tall.
        canvas.drawRect(thumbSize / 2, height / 2 - trackHeight, width - thumbSize / 2, height / 2
                + trackHeight, trackPaint);
        if (min == 0) {
            canvas.drawRect(thumbSize / 2, height / 2 - trackHeight, centerXLocation, height / 2
                    + trackHeight, paint);
        } else {
            if (centerIndicatorEnabled) {
                // Past the middle, a thumb-tall tick is drawn just left of center and the fill
                // goes from center right to the thumb; otherwise the tick sits just right of
                // center and the fill goes from the thumb to center.
                if (fraction > .5f) {
                    canvas.drawRect(width / 2 - trackHeight, (height - thumbSize) / 2, width / 2,
                            (height + thumbSize) / 2, paint);
                    canvas.drawRect(width / 2, height / 2 - trackHeight, centerXLocation, height / 2
                            + trackHeight, paint);
                } else {
                    canvas.drawRect(width / 2, (height - thumbSize) / 2, width / 2 + trackHeight,
                            (height + thumbSize) / 2, paint);
                    canvas.drawRect(centerXLocation, height / 2 - trackHeight, width / 2, height / 2
                            + trackHeight, paint);
                }
            } else {
                canvas.drawRect(thumbSize / 2, height / 2 - trackHeight, centerXLocation, height / 2
                        + trackHeight, paint);
            }
        }
        canvas.drawCircle(centerXLocation, centerY + thumbSize / 2, thumbSize / 2, paint);
        if (!TextUtils.isEmpty(text) && textPaint != null) {
            // Subtracting half of descent plus ascent (ascent is negative) moves the baseline so
            // the text is vertically centered on the thumb.
            canvas.drawText(text, centerXLocation, (int) (centerY + thumbSize / 2
                    - ((textPaint.descent() + textPaint.ascent()) / 2)), textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar refuses the event, so a parent or sibling can handle it.
        if (event == null || !isEnabled()) {
            return false;
        }
        // The gesture detector sees every event so center-tap detection runs alongside dragging.
        gestureDetector.onTouchEvent(event);
        final float x = event.getX();
        final float y = event.getY();
        final float progressLocation = (int) ((getMeasuredWidth() - thumbSize) * fraction);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The hit area is the thumb widened on each side by half the spare height, e.g. height
            // 48 and thumb 18 add 15 px per side, over the full view height.
            if (progressLocation -(getMeasuredHeight() - thumbSize) / 2 <= x
                    && x <= progressLocation + thumbSize + (getMeasuredHeight() - thumbSize) / 2 && y >= 0 && y <= getMeasuredHeight()) {
                dragging = true;
                touchOffset = (int) (x - progressLocation);
                // Keeps scrolling parents from taking over the touch while the thumb is dragged.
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
                // Clamped to 0..width-thumbSize, the same range onDraw uses for the thumb's left
                // edge.
                var newX = (int)(x - touchOffset);
                if(newX < 0) newX = 0;
                else if(newX > getMeasuredWidth() - thumbSize)
                    newX = getMeasuredWidth() - thumbSize;
                float oldFraction = fraction;
                fraction = (float) (newX) / (getMeasuredWidth() - thumbSize);
                if (delegate != null) {
                    // Called on every move while dragging, even when the rounded progress didn't
                    // change and the delta is 0.
                    delegate.onProgressChanged(getProgress() - Math.round(oldFraction * (max - min) + min),
                            getProgress());
                }
                invalidate();
                return true;
            }
        }
        // Other events are still consumed while enabled, so the view keeps the gesture stream the
        // tap detector needs.
        return true;
    }
    
    public void setCenterIndicatorEnabled(boolean centerIndicatorEnabled) {
        this.centerIndicatorEnabled = centerIndicatorEnabled;
    }
    
    public void setDelegate(ProgressListener progressListener) {
        delegate = progressListener;
    }

    /**
     * Always notifies the delegate; call updateProgress with false to change the value silently.
     */
    public void setProgress(int i) {
        updateProgress(i, true);
    }

    public void setText(String txt) {
        text = txt;
        // The text paint is made once, on the first non-empty text, using textSize at that moment;
        // later setTextSize calls don't change it.
        if(textPaint == null && !TextUtils.isEmpty(text)) {
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(EditorUtils.getThemeColor(getContext(), R.attr.themeElementColorOpposite));
        }
    }
    
    public void setTextSize(int size) {
        textSize = size;
    }

    public void setThumbSize(int i) {
        thumbSize = i;
    }

    /**
     * SCREEN blending tints the track and fill; disabledPaint is left untinted.
     */
    public void setTint(int color) {
        var filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SCREEN);
        trackPaint.setColorFilter(filter);
        progressPaint.setColorFilter(filter);
    }

    public void setTrackHeightDp(int i) {
        // Drawn bars extend trackHeight on each side of their center line, so the visible
        // thickness is twice this value.
        trackHeight = EditorUtils.dpToPixels((float) i);
    }
}
