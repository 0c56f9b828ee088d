/*
 * Provides a horizontal range selector that keeps two pixel positions, leftPosition and
 * rightPosition, inside track bounds derived from the view's padding, and reports them to a
 * listener as fractions of the track width. Layout feeds the bounds through onSizeChanged, which
 * also resets the selection to the full track. onDraw paints the faded track, the selected span
 * and the thumbs, and records each thumb's drawn center. onTouchEvent uses those centers to decide
 * whether a drag moves one thumb or the whole range. setRange moves both positions from fractions
 * in code, with or without animation.
 */
package com.android.rangeview;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.ColorUtils;

import com.velvavo.videoeditor.R;

/**
 * Horizontal layout is fixed. Thumb sizes and gravity come from styled attributes read once in the
 * constructor. Positions are plain floats in view coordinates, so they mean nothing until
 * onSizeChanged has run.
 */
public class RangeSeekBarView extends View {

    /**
     * When true, a drag that starts between the thumbs but away from both of them shifts the whole
     * range.
     */
    public final boolean moveOnTouch;
    public final int thumbGravity;
    /**
     * Mirror of thumbGravity on the horizontal axis, so that the right thumb sits on the opposite
     * side of its position from the left thumb.
     */
    public int rightThumbGravity;
    public RectF rect = new RectF();
    public Drawable leftThumbDrawable;
    public Drawable rightThumbDrawable;
    public Drawable backgroundDrawable;
    /**
     * thumbPadding is the horizontal gap between a position and the thumb edge when horizontal
     * gravity is not centered.
     */
    public int thumbSize, thumbPadding;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float minValueFactor; // minimum range as a fraction of the track width
    /**
     * These are the pixel x limits of the track, padding left and width minus padding right. Both
     * stay 0 until the first size change.
     */
    public float leftBound, rightBound;
    public float trackTop, trackBottom;// i.e. top and bottom bounds of view minus padding
    /**
     * These are in pixels between leftBound and rightBound. Touch handling keeps leftPosition no
     * greater than rightPosition.
     */
    public float leftPosition, rightPosition;

    public RangeSeekBarListener listener;
    public boolean showTrace;
    /**
     * Active pointer id indicates which pointer initiated a drag gesture.
     */
    public int activePointerId;
    /**
     * Last x position of the drag gesture.
     */
    public float lastTouchX;

    /**
     * Objects containing data about the left thumb, the right thumb and the whole range.
     */
    public Thumb leftThumb = new Thumb(), rightThumb = new Thumb(), rangeThumb = new Thumb();

    public RangeSeekBarView(Context context) {
        this(context, null);
    }

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RangeSeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        new PointF();

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.RangeSeekBarView, 0, 0);

        // init the fallback value of thumb size
        int defaultSize = (int) ( 20 * context.getResources().getDisplayMetrics().density + 0.5f);
        // getDimension returns float pixels and the cast truncates. The fallback is 20dp rounded,
        // so at density 2 it is (int)(40 + 0.5) = 40.
        thumbSize = (int) a.getDimension(R.styleable.RangeSeekBarView_thumb_size, defaultSize);
        thumbPadding = a.getDimensionPixelSize(R.styleable.RangeSeekBarView_thumb_padding, 0);

        showTrace = a.getBoolean(R.styleable.RangeSeekBarView_show_trace,true);
        moveOnTouch = a.getBoolean(R.styleable.RangeSeekBarView_move_on_touch, true);
        thumbGravity = a.getInt(R.styleable.RangeSeekBarView_thumbGravity, Gravity.CENTER);

        // Resolve horizontal gravity
        int horizontalGravity = thumbGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int verticalGravity = thumbGravity & Gravity.VERTICAL_GRAVITY_MASK;
        if(horizontalGravity == Gravity.RIGHT) {
            rightThumbGravity = verticalGravity | Gravity.LEFT;
        }

        else if(horizontalGravity == Gravity.LEFT) {
            rightThumbGravity = verticalGravity | Gravity.RIGHT;
        }

        else {
            rightThumbGravity = thumbGravity;
        }

        // With no thumbSrc, both thumb drawables stay null and no thumbs are drawn.
        int thumbSrcId = a.getResourceId(R.styleable.RangeSeekBarView_thumbSrc, -1);
        if (thumbSrcId != -1) {
            leftThumbDrawable = AppCompatResources.getDrawable(getContext(), thumbSrcId);
        }

        // Create the right thumb drawable from the left one
        if(leftThumbDrawable != null) {
            // On API 23+ a separate instance is built from the constant state and drawn mirrored
            // as right-to-left. Otherwise both fields share one drawable, which onDraw re-bounds
            // before each thumb is drawn.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && leftThumbDrawable.getConstantState() != null) {
                rightThumbDrawable = leftThumbDrawable.getConstantState().newDrawable();
                rightThumbDrawable.setLayoutDirection(LAYOUT_DIRECTION_RTL);
                rightThumbDrawable.setAutoMirrored(true);
            }

            else {
                rightThumbDrawable = leftThumbDrawable;
            }

            // Add tint if available
            if(a.hasValue(R.styleable.RangeSeekBarView_srcTint)) {
                ColorStateList tintList = a.getColorStateList(R.styleable.RangeSeekBarView_srcTint);
                // mutate() keeps the tint from leaking into other drawables loaded from the same
                // resource. The tint is applied after the right drawable is derived, so both get
                // it.
                leftThumbDrawable = leftThumbDrawable.mutate();
                leftThumbDrawable.setTintList(tintList);

                rightThumbDrawable = rightThumbDrawable.mutate();
                rightThumbDrawable.setTintList(tintList);
            }
        }

        // If the attribute is absent, the bundled background resource is used. onDraw still guards
        // against a null background.
        int backgroundId = a.getResourceId(R.styleable.RangeSeekBarView_background, R.drawable.background);
        if (backgroundId != -1) {
            backgroundDrawable = AppCompatResources.getDrawable(getContext(), backgroundId);
        }


        if(showTrace) {
            int backgroundColor = -1;

            // The trace colour is taken from the background's colour when it can be read. Reading
            // a GradientDrawable's colour needs API 24, so on older devices it falls back.
            if(backgroundDrawable instanceof GradientDrawable) {

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    GradientDrawable gDrawable = (GradientDrawable) backgroundDrawable;
                    ColorStateList csl = gDrawable.getColor();

                    if(csl != null) {
                        backgroundColor = csl.getDefaultColor();
                    }
                }

            }

            else if(backgroundDrawable instanceof ColorDrawable) {
                ColorDrawable cDrawable = (ColorDrawable) backgroundDrawable;
                backgroundColor = cDrawable.getColor();
            }

            int traceColor;

            // Setting the alpha to 128 gives about 50% opacity. For example, opaque 0xFFFF0000
            // becomes 0x80FF0000.
            if(backgroundColor != -1) {
                // Add 50% transparency
                traceColor = ColorUtils.setAlphaComponent(backgroundColor, 128);
            }

            else {
                traceColor = Color.parseColor("#80000000");
            }

            paint.setColor(traceColor);
        }

        a.recycle();
    }


    /**
     * Get the gravity bounds for the thumb drawable
     * @param centerX position of the thumb
     * @param thumbGravity gravity of the thumb
     * @return the bounds of the thumb drawable
     */
    public final Rect getThumbBounds(int centerX, int thumbGravity) {
        // The vertical placement uses the full view height and ignores padding. For example, a
        // height of 60 and thumbSize of 40 with CENTER_VERTICAL give top 10 and bottom 50.
        Rect bounds = new Rect();

        switch(thumbGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL:
                bounds.top = (getHeight() - thumbSize)/2;
                bounds.bottom = (getHeight() + thumbSize)/2;
                break;

            case Gravity.BOTTOM:
                bounds.top = getHeight() - thumbSize;
                bounds.bottom = getHeight();
                break;

            case Gravity.TOP:
                bounds.top = 0;
                bounds.bottom = thumbSize;
                break;

            default:
                bounds.top = 0;
                bounds.bottom = thumbSize;
        }

        // CENTER_HORIZONTAL centres the thumb on centerX. RIGHT starts it thumbPadding to the
        // right of centerX. Any other value, LEFT included, ends it thumbPadding to the left.
        switch(thumbGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                bounds.left = centerX - thumbSize /2;
                break;

            case Gravity.RIGHT:
                bounds.left = centerX + thumbPadding;
                break;

            default:
                bounds.left = centerX - thumbSize - thumbPadding;
        }

        bounds.right = bounds.left + thumbSize;

        return bounds;
    }

    /**
     * Move range while user adjusts one of the thumbs.
     * This is different than regular range change because it shifts both values by the same amount.
     * @param offset x offset.
     */
    public final void shiftRange(float offset) {

        // The width is kept, so hitting a bound pins that edge and slides the other one along. For
        // example, with bounds 10..110, positions 20..50 and offset -15, the left edge lands at 10
        // and the right at 40.
        float oldW = rightPosition - leftPosition;

        if(leftPosition + offset < leftBound) {
            leftPosition = leftBound;
            rightPosition = leftPosition + oldW;
        } else if (rightPosition + offset > rightBound) {
            rightPosition = rightBound;
            leftPosition = rightPosition - oldW;
        } else {
            leftPosition += offset;
            rightPosition += offset;
        }
    }

    /**
     * Values are fractions of the track width, from leftBound. Calls made before layout, while the
     * width is 0, are ignored, and so are inverted ranges. The values are not clamped. For
     * example, with bounds 10..110, (0.25, 0.75) gives positions 35 and 85.
     */
    public void setRange(float leftValue, float rightValue, boolean animated) {
        if(getBoundWidth() != 0 && !(leftValue > rightValue)) {

            float oldLeft = leftPosition, oldRight = rightPosition;
            float newLeft = leftBound + leftValue * getBoundWidth();
            float newRight = leftBound + rightValue * getBoundWidth();

            if(animated) {
                // The two animators run together. Each writes only its own position and
                // invalidates on every frame. The listener is not notified of this change.
                ValueAnimator vaLeft = ValueAnimator.ofFloat(oldLeft, newLeft);
                vaLeft.addUpdateListener(animation -> {
                    leftPosition = (float) animation.getAnimatedValue();
                    invalidate();
                });

                ValueAnimator vaRight = ValueAnimator.ofFloat(oldRight, newRight);
                vaRight.addUpdateListener(animation -> {
                    rightPosition = (float) animation.getAnimatedValue();
                    invalidate();
                });

                AnimatorSet as = new AnimatorSet();
                as.play(vaLeft).with(vaRight);
                as.start();
            } else {
                leftPosition = newLeft;
                rightPosition = newRight;
                invalidate();
            }
        }

    }

    public void drawTrace(Canvas canvas) {

        // Draw the full track faded only when the range doesn't cover all of it
        if(leftPosition > leftBound || rightBound > rightPosition) {
            backgroundDrawable.setBounds((int) leftBound, (int) trackTop, (int) rightBound, (int) trackBottom);
            backgroundDrawable.setAlpha(90);
            backgroundDrawable.draw(canvas);
            backgroundDrawable.setAlpha(255);
        }
    }

    public final boolean isMinValueReached() {
        // A factor of 0 or below disables the check. With factor 0.1 and a width of 100, a span of
        // 8 gives 0.08, which counts as reached.
        return minValueFactor > 0 && ((rightPosition - leftPosition) / getBoundWidth()) < minValueFactor;
    }

    public final float getBoundWidth() {
        return rightBound - leftBound;
    }

    @Override
    public void onDraw(Canvas canvas) {

        // Initial measurement has not occurred, so don't draw anything
        if(getWidth() <= 0 || getHeight() <= 0) {
            return;
        }

        // The background is drawn over the selected span only, on top of the faded full track.
        rect.set(leftPosition, trackTop, rightPosition, trackBottom);

        if(backgroundDrawable != null) {

            if (showTrace) {
                drawTrace(canvas);
            }

            // Draw the background
            backgroundDrawable.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
            backgroundDrawable.draw(canvas);
        }

        // Draw left thumb
        if(leftThumbDrawable != null) {

            leftThumbDrawable.setBounds(getThumbBounds((int) leftPosition, thumbGravity));
            leftThumbDrawable.draw(canvas);
            // The stored center depends on gravity. With LEFT gravity it sits half a thumb plus
            // thumbPadding left of leftPosition. Touch hit testing reads these centers, so thumbs
            // can only be grabbed after a draw.
            leftThumb.center = leftThumbDrawable.getBounds().left + thumbSize/2;
        }

        else {
            leftThumb.center = leftPosition;
        }

        // Draw the right thumb
        if(rightThumbDrawable != null) {
            rightThumbDrawable.setBounds(getThumbBounds((int) rightPosition, rightThumbGravity));
            rightThumbDrawable.draw(canvas);
            rightThumb.center = rightThumbDrawable.getBounds().left + thumbSize/2;
        }

        else {
            rightThumb.center = rightPosition;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int mode = MeasureSpec.getMode(heightMeasureSpec);

        // A height that is AT_MOST or UNSPECIFIED is replaced by one just tall enough for the
        // thumb. For example, thumbSize 40 with padding 8 top and bottom gives 56. The width
        // always takes the spec size.
        if(mode == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        // Calculate the height from the thumb size and the vertical padding
        else {
            int resolvedHeight = thumbSize + getPaddingBottom() + getPaddingTop();
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolvedHeight);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {

        // Every size change discards the current selection and resets it to the full track.
        leftPosition = leftBound = getPaddingLeft();
        rightPosition = rightBound = w - getPaddingRight();
        trackTop = getPaddingTop();
        trackBottom = h - getPaddingBottom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if(!isEnabled())
            return false;

        // ACTION_DOWN only records the start point. Thumb selection is deferred to the first
        // ACTION_MOVE.
        int action = ev.getActionMasked();
        boolean updated = false;

        switch (action) {

            case MotionEvent.ACTION_MOVE:

                // Only pointer index 0 is tracked. Each move applies the change since the last
                // event, not since the start of the gesture.
                final float x = ev.getX(0);
                final float xDiff = x - lastTouchX;
                lastTouchX = x;

                // A thumb already grabbed keeps the gesture, checked in the order left, right,
                // range. Without one, the first thumb whose center is within thumbSize of x is
                // grabbed, and the left thumb wins when both are in reach.
                if(leftThumb.pressed) {
                    leftPosition = Math.max(leftBound, Math.min(leftPosition + xDiff, rightPosition));

                    if(isMinValueReached()) {
                        // This pushes the left thumb back to keep the minimum span. With factor
                        // 0.1 and a width of 100, right at 60 and a drag to 55 puts left at 50.
                        leftPosition = rightPosition - (minValueFactor * getBoundWidth());
                    }
                    updated = true;

                } else if(rightThumb.pressed) {
                    rightPosition = Math.max(Math.min(rightPosition + xDiff, rightBound), leftPosition);

                    if(isMinValueReached()) {
                        rightPosition = leftPosition + (minValueFactor * getBoundWidth());
                    }
                    updated = true;

                } else if(rangeThumb.pressed) {
                    shiftRange(xDiff);
                    updated = true;

                } else if(Math.abs(x - leftThumb.center) <= thumbSize) {
                    leftPosition = Math.max(leftBound, Math.min(leftPosition + xDiff, rightPosition));
                    leftThumb.pointerId = activePointerId;
                    leftThumb.pressed = true;
                    updated = true;

                } else if(Math.abs(x - rightThumb.center) <= thumbSize) {
                    rightPosition = Math.max(Math.min(rightPosition + xDiff, rightBound), leftPosition);
                    rightThumb.pointerId = activePointerId;
                    rightThumb.pressed = true;
                    updated = true;

                } else if(moveOnTouch && x > leftPosition && x < rightPosition) {
                    shiftRange(xDiff);
                    rangeThumb.pressed = true;
                    updated = true;
                }

                if(updated) {

                    if(listener != null) {
                        // The positions are reported relative to leftBound. For example, with
                        // bounds 10..110 a left position of 35 is reported as 0.25.
                        listener.onRangeChanged((leftPosition - leftBound) / getBoundWidth(),(rightPosition - leftBound) / getBoundWidth());
                    }
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_DOWN:
                lastTouchX = ev.getX();
                activePointerId = ev.getPointerId(0);
                // Returning true claims the gesture, so that later move and up events reach this
                // view.
                return true;

            // A cancel falls through to the release handling.
            case MotionEvent.ACTION_CANCEL:

            case MotionEvent.ACTION_UP:

                // The release callback fires only when this gesture actually moved something. All
                // grab flags are then cleared for the next gesture.
                if(listener != null && (rangeThumb.pressed || leftThumb.pressed || rightThumb.pressed)) {
                    listener.onRangeReleased((leftPosition - leftBound) / getBoundWidth(), (rightPosition - leftBound) / getBoundWidth());
                }

                leftThumb.pressed = false;
                rightThumb.pressed = false;
                rangeThumb.pressed = false;
        }

        return super.onTouchEvent(ev);
    }

    public void setMinValueFactor(float minimumValueThreshold) {
        this.minValueFactor = minimumValueThreshold;
    }

    /**
     * Holds per-gesture grab state and the drawn center in pixels. onDraw writes center, and
     * onTouchEvent reads it for hit testing.
     */
    public class Thumb {
        public int pointerId;
        public boolean pressed;
        public float center;
    }

    /**
     * Both callbacks receive positions as fractions of the track width. onRangeChanged fires on
     * each drag step and onRangeReleased fires once when the finger lifts.
     */
    public interface RangeSeekBarListener {
        void onRangeChanged(float left, float right);
        void onRangeReleased(float left, float right);
    }
}
