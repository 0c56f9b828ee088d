/*
 * Keeps a list of non-overlapping pixel ranges ("thumbs") laid out horizontally, draws each as a
 * background drawable with a truncated label, and draws start and end handle drawables for a
 * selected thumb. Single taps go through the gesture detector into handleTap, which selects or
 * deselects a thumb or reports an edge tap. ACTION_DOWN picks the touched selected thumb. Each
 * ACTION_MOVE then moves its start, resizes its end or pushes it whole, using getAllowedShift to
 * stay inside the view and off other thumbs. On up or cancel the listener gets the final range as
 * fractions of the view width.
 */
package com.android.rangeview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import com.velvavo.videoeditor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-range slider view.
 */
public class SplitRangeView extends View {

    public static final String TAG = SplitRangeView.class.getSimpleName();

    /**
     * Callbacks carry the thumb's value object, not the Thumb itself.
     */
    public interface RangeListener {

        /**
         * start and end are pixel positions divided by the view width; for example, start 200 and
         * end 500 in a 1000 px view arrive as 0.2 and 0.5.
         */
        void onRangeChanged(Object value, float start, float end);

        void onThumbSelected(Object value, boolean selected);

        /**
         * edge is 0 for a tap on the start handle zone and 1 for the end handle zone of an already
         * selected thumb.
         */
        void onEdgeTapped(Object value, int edge);
    }

    /**
     * Horizontal inset for labels: it is the left offset of the text unless gravity is RIGHT, and
     * twice it is taken from the range width before truncating.
     */
    public int infoPadding = 40;
    /**
     * Lower bound on Thumb.size when moveThumb moves the start right or resizeThumb shrinks the
     * end.
     */
    public int minimumSize = 10;
    public int thumbSize;
    public int thumbPadding;
    public final int thumbGravity;
    /**
     * Gravity for the end handle: horizontal LEFT and RIGHT are swapped with the vertical part
     * kept, and any other horizontal value reuses thumbGravity unchanged.
     */
    public int thumbGravityFlipped;
    /**
     * Vertical extent of every drawn range; set from the padding in onSizeChanged.
     */
    public float contentTop;
    public float contentBottom;
    /**
     * Height of "A" at the text size in use during construction; it centers label baselines and is
     * not recomputed by setTextSize.
     */
    public final int textHeight;
    /**
     * When false, dragging the body of a selected thumb moves nothing, but the move still claims
     * the gesture from the parent.
     */
    public final boolean moveOnTouch;

    public RectF tempRect = new RectF();
    public Drawable thumbDrawable;
    public Drawable thumbDrawableEnd;
    public Drawable backgroundDrawable;
    public Paint textPaint;
    /**
     * Order matters: handleTap and ACTION_DOWN act on the first matching thumb, and onDraw gives
     * handles to the last selected one.
     */
    public List<Thumb> thumbs = new ArrayList<>();
    /**
     * Thumb grabbed on ACTION_DOWN; it stays fixed for the whole gesture and is cleared on up or
     * cancel.
     */
    public Thumb touchedThumb;
    /**
     * Raw x of the previous event; each move turns the difference from it into a shift.
     */
    public float lastTouchX;
    public Rect textBounds = new Rect();
    public RangeListener listener;

    public static class Thumb {

        public Object value;
        public String label;
        /**
         * start and size are pixels from the view's left edge; horizontal padding is not applied.
         */
        public int start;
        public int size;
        public boolean selected;
        /**
         * pushing, draggingLeft and draggingRight lock the drag mode chosen on the first effective
         * move until the gesture ends.
         */
        public boolean pushing;
        public boolean draggingLeft;
        public boolean draggingRight;

        public Thumb(int start, int size, String label, Object value) {
            this.start = start;
            this.size = size;
            this.label = label;
            this.value = value;
        }

        public int getEnd() {
            return start + size;
        }

        /**
         * @param canvas can't be null.
         * @param rect   can't be null.
         * @return false to draw default, true if custom drawing is applied
         */
        public boolean drawCustom(Canvas canvas, RectF rect) {
            // Subclasses return true to replace the background and label; handles for a selected
            // thumb are still drawn on top.
            return false;
        }
    }

    public SplitRangeView(Context context) {
        this(context, null);
    }

    public SplitRangeView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SplitRangeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray a = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.RangeSeekBarView, 0, 0);
        // 20 dp rounded to pixels; at density 2.0 this gives 40.5, truncated to 40.
        final int defaultThumbSize = (int) (context.getResources().getDisplayMetrics().density * 20 + 0.5f);
        thumbSize = (int) a.getDimension(R.styleable.RangeSeekBarView_thumb_size, defaultThumbSize);
        thumbPadding =
                a.getDimensionPixelSize(R.styleable.RangeSeekBarView_thumb_padding, 0);
        moveOnTouch = a.getBoolean(R.styleable.RangeSeekBarView_move_on_touch, true);
        thumbGravity = a.getInt(R.styleable.RangeSeekBarView_thumbGravity, Gravity.CENTER);
        // Builds the flipped gravity: with thumbGravity LEFT the start handle sits left of the
        // start and the end handle, flipped to RIGHT, sits right of the end.
        int gravity = thumbGravity & Gravity.VERTICAL_GRAVITY_MASK;
        switch (thumbGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                gravity |= Gravity.RIGHT;
                break;
            case Gravity.RIGHT:
                gravity |= Gravity.LEFT;
                break;
            default:
                gravity = thumbGravity;
                break;
        }
        thumbGravityFlipped = gravity;

        int thumbSrcResId = a.getResourceId(R.styleable.RangeSeekBarView_thumbSrc, -1);
        if (thumbSrcResId != -1) {
            thumbDrawable = AppCompatResources.getDrawable(getContext(), thumbSrcResId);
        }
        if (thumbDrawable != null) {
            // A separate instance from the constant state, laid out RTL with auto-mirroring, draws
            // mirrored as the end handle. Without one, the same drawable is drawn for both ends,
            // which works because onDraw sets bounds right before each draw.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && thumbDrawable.getConstantState() != null) {
                thumbDrawableEnd = thumbDrawable.getConstantState().newDrawable();
                thumbDrawableEnd.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                thumbDrawableEnd.setAutoMirrored(true);
            } else {
                thumbDrawableEnd = thumbDrawable;
            }
            if (a.hasValue(R.styleable.RangeSeekBarView_srcTint)) {
                ColorStateList srcTint =
                        a.getColorStateList(R.styleable.RangeSeekBarView_srcTint);
                // mutate() gives each drawable its own state, so the tint does not reach other
                // drawables loaded from the same resource.
                thumbDrawable = thumbDrawable.mutate();
                thumbDrawable.setTintList(srcTint);
                thumbDrawableEnd = thumbDrawableEnd.mutate();
                thumbDrawableEnd.setTintList(srcTint);
            }
        }

        int bgResId = a.getResourceId(R.styleable.RangeSeekBarView_background, R.drawable.background);
        if (bgResId != -1) {
            backgroundDrawable = AppCompatResources.getDrawable(getContext(), bgResId);
        }

        a.recycle();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize((int) (getContext().getResources().getDisplayMetrics().density * 12 +
                0.5f));
        textPaint.setColor(Color.WHITE);
        // Measures a single capital letter to get a cap height for vertical centering.
        textPaint.getTextBounds("A", 0, 1, textBounds);
        textHeight = textBounds.height();
    }

    /**
     * Field initializers run after super(), so getContext() already has a value here.
     */
    public GestureDetector gestureDetector =
            new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return handleTap(e);
                }
            });

    /**
     * Walks all thumbs in one pass: an unselected thumb strictly containing x becomes selected,
     * and a selected thumb is deselected when x falls outside its range widened by the edge
     * offset. Only one callback is sent, preferring selection. It returns false, so the detector
     * does not consume the tap.
     */
    public boolean handleTap(MotionEvent e) {
        float x = e.getX();

        Thumb selected = null;
        Thumb deselected = null;
        int edgeOffset = getEdgeOffset();

        for (Thumb thumb : thumbs) {
            if (!thumb.selected) {
                if (thumb.start < x && x < thumb.getEnd()) {
                    thumb.selected = true;
                    selected = thumb;
                }
            } else if (x < thumb.start - edgeOffset || x > thumb.getEnd() + edgeOffset) {
                thumb.selected = false;
                deselected = thumb;
            } else {
                // edge taps are reported as 0 (left edge) or 1 (right edge)
                if (x < thumb.start - edgeOffset + thumbSize && listener != null) {
                    listener.onEdgeTapped(thumb.value, 0);
                } else if (x > thumb.getEnd() + edgeOffset - thumbSize && listener != null) {
                    listener.onEdgeTapped(thumb.value, 1);
                }

                // A thumb selected earlier in this loop is undone when the tap also lands on an
                // already selected one, so a tap on the active thumb never switches selection.
                if (selected != null) {
                    // we've just selected a subclip by click on the active one
                    selected.selected = false;
                    selected = null;
                    break;
                }
            }
        }

        if (selected != null) {
            Object value = selected.value;
            if (listener != null) listener.onThumbSelected(value, true);
        } else if (deselected != null) {
            Object value = deselected.value;
            if (listener != null) listener.onThumbSelected(value, false);
        }

        invalidate();

        return false;
    }

    /**
     * Distance a handle extends beyond the range: a full thumbSize for LEFT gravity, half for
     * centered, none otherwise. thumbPadding is not included.
     */
    public final int getEdgeOffset() {
        switch (thumbGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                return thumbSize;
            case Gravity.CENTER_HORIZONTAL:
                return thumbSize / 2;
            default:
                return 0;
        }
    }

    /**
     * Clamps a proposed shift of the thumb's start (negative) or end (positive) so it stays within
     * the view and does not cross a neighbour in the direction of travel. Moving left requires the
     * new start to stay above 0; otherwise the shift becomes -start, for example start 5 and shift
     * -10 give -5.
     */
    public final int getAllowedShift(Thumb thumb, int shift) {
        // check views boundaries
        boolean allowed = shift <= 0 && thumb.start + shift > 0 ||
                shift > 0 && thumb.getEnd() + shift < getWidth();

        // check for collisions
        if (allowed) {
            for (Thumb other : thumbs) {
                if (other == thumb) {
                    continue;
                }
                // Each colliding thumb tightens the clamp, so the nearest one sets it. Thumbs that
                // do not lie in the direction of travel keep the previous result.
                if (shift > 0 && other.start > thumb.start) {
                    // With end 150, a neighbour starting at 170 and shift 30, the check 170 >= 180
                    // fails, so shift is cut to 20.
                    allowed = other.start >= thumb.getEnd() + shift;
                } else if (shift <= 0 && other.getEnd() <= thumb.start) {
                    allowed = other.getEnd() <= thumb.start + shift;
                }
                if (!allowed) {
                    shift = shift > 0 ? (other.start - thumb.getEnd()) : (other.getEnd() - thumb.start);
                    allowed = true;
                }
            }
        } else {
            // Moving right past the view clamps the shift to the remaining space, getWidth() -
            // end.
            shift = shift <= 0 ? -thumb.start : (getWidth() - thumb.getEnd());
        }

        return shift;
    }

    /**
     * Returns a new thumbSize square for a handle at x position pos; vertical gravity picks top,
     * center or bottom of the whole view height, and horizontal gravity puts it left of pos,
     * centered on it, or right of it, with thumbPadding as the gap.
     */
    public final Rect computeThumbRect(int pos, int gravity) {
        final int inWidth = thumbSize;

        Rect outRect = new Rect();
        int height = thumbSize;
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL:
                outRect.top = (getHeight() - height) / 2;
                outRect.bottom = (getHeight() + height) / 2;
                break;
            case Gravity.BOTTOM:
                outRect.top = getHeight() - height;
                outRect.bottom = getHeight();
                break;
            case Gravity.FILL_VERTICAL:
            case Gravity.TOP:
            default:
                outRect.top = 0;
                outRect.bottom = height;
                break;
        }

        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.RIGHT:
                outRect.left = pos + thumbPadding;
                break;
            case Gravity.CENTER_HORIZONTAL:
                outRect.left = pos - inWidth / 2;
                break;
            case Gravity.LEFT:
            default:
                outRect.left = pos - inWidth - thumbPadding;
                break;
        }

        outRect.right = outRect.left + inWidth;

        return outRect;
    }

    /**
     * Finds thumb which has specified tag
     *
     * @param tag which is searched by.
     * @return null if not found
     */
    public final Thumb findThumb(Object tag) {
        for (Thumb thumb : thumbs) {
            // Matches by reference identity, not equals().
            if (thumb.value == tag) {
                return thumb;
            }
        }

        return null;
    }

    /**
     * Applies the new bounds, then restores the previous ones if any other thumb overlaps. Bounds
     * are not checked against the view width, and the view redraws either way.
     */
    public void setThumbBounds(Object key, int start, int size) {
        Thumb thumb = findThumb(key);
        if (thumb != null) {
            int prevStart = thumb.start;
            int prevSize = thumb.size;
            thumb.start = start;
            thumb.size = size;

            // cancel if collides with other
            for (Thumb other : thumbs) {
                if (other != thumb) {
                    if (overlaps(thumb, other)) {
                        thumb.start = prevStart;
                        thumb.size = prevSize;
                    }
                }
            }

            invalidate();
        }
    }

    public void setThumbSelected(Object tag, boolean isSelected) {
        final Thumb thumb = findThumb(tag);

        if (thumb != null) {
            thumb.selected = isSelected;
            invalidate();
        }
    }

    public final boolean isFree(Thumb source) {
        for (Thumb thumb : thumbs) {
            // The loop includes source itself when it is in the list, and a thumb with positive
            // size overlaps itself.
            if (overlaps(source, thumb)) {
                return false;
            }
        }

        return true;
    }

    public final boolean overlaps(Thumb thumb1, Thumb thumb2) {
        // Half-open intervals: ranges that only touch, such as 0..100 and 100..200, do not
        // overlap.
        return thumb1.start < thumb2.getEnd() && thumb2.start < thumb1.getEnd();
    }

    public final void moveThumb(Thumb thumb, int shift) {
        // Moves the start while keeping the end fixed, so size changes by the opposite of the
        // shift. Left moves are clamped by getAllowedShift. Right moves are limited so size stays
        // at least minimumSize.
        if (shift < 0) {
            shift = getAllowedShift(thumb, shift);

            if (shift != 0) {
                int pos = thumb.start;
                thumb.start = pos + shift;
                thumb.size -= thumb.start - pos;
            }
        } else {
            // For size 50, minimumSize 10 and shift 60, the start moves only 40.
            shift = Math.min(shift, thumb.size - minimumSize);

            int pos = thumb.start;
            thumb.start = pos + shift;
            thumb.size -= thumb.start - pos;
        }
    }

    public void removeThumb(Object tag) {
        int i;
        for (i = 0; i < thumbs.size(); ++i) {
            // Removes only the first thumb whose value is the same reference.
            if (thumbs.get(i).value == tag) {
                break;
            }
        }

        if (i < thumbs.size()) {
            thumbs.remove(i);
            invalidate();
        }
    }

    public final void resizeThumb(Thumb thumb, int shift) {

        // Moves the end with the start fixed: growth is clamped by getAllowedShift, and shrinking
        // stops at minimumSize, so size 50 with shift -60 becomes 10.
        if (shift > 0) {
            shift = getAllowedShift(thumb, shift);
            if (shift != 0) {
                thumb.size += shift;
            }
        } else {
            thumb.size = Math.max(thumb.size + shift, minimumSize);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }

        Thumb active = null;
        // Each range spans start..end horizontally and contentTop..contentBottom vertically;
        // tempRect is reused for every thumb.
        for (Thumb thumb : thumbs) {
            tempRect.set(thumb.start, contentTop, thumb.getEnd(), contentBottom);

            if (!thumb.drawCustom(canvas, tempRect)) {
                if (backgroundDrawable != null) {
                    backgroundDrawable.setBounds((int) tempRect.left, (int) tempRect.top,
                            (int) tempRect.right, (int) tempRect.bottom);
                    backgroundDrawable.setState(
                            thumb.selected ? View.SELECTED_STATE_SET : View.EMPTY_STATE_SET);
                    backgroundDrawable.draw(canvas);
                }
                if (!TextUtils.isEmpty(thumb.label)) {
                    // With RIGHT gravity the start handle sits inside the range, so the label
                    // starts just past it.
                    int offset =
                            ((thumbGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT)
                                    ? thumbSize + thumbPadding
                                    : infoPadding;
                    String drawnText = thumb.label;
                    textPaint.getTextBounds(drawnText, 0, drawnText.length(), textBounds);
                    if (tempRect.width() - infoPadding * 2 < textBounds.width()) {
                        // Estimates how many characters fit by scaling the length by
                        // available/measured width; a 20-char label measuring 200 px with 100 px
                        // available keeps its first 10 characters.
                        int symbolCount = (int) ((thumb.label.length() * (tempRect.width() - infoPadding * 2)) / (textBounds.width()));
                        if (symbolCount <= 0) {
                            drawnText = "";
                        } else if (symbolCount < thumb.label.length()) {
                            drawnText = thumb.label.substring(0, symbolCount);
                        }
                    }
                    // The baseline sits half the spare height above the bottom, which centers the
                    // cap height vertically.
                    canvas.drawText(
                            drawnText, tempRect.left + offset,
                            tempRect.bottom - (tempRect.height() - textHeight) / 2,
                            textPaint);
                }
            }

            if (thumb.selected) {
                active = thumb;
            }
        }

        // Handles are drawn only for the last selected thumb in list order.
        if (active != null && thumbDrawable != null) {
            Rect rectStart = computeThumbRect(active.start, thumbGravity);
            Rect rectEnd = computeThumbRect(active.getEnd(), thumbGravityFlipped);

            // Handles are skipped when they would touch or overlap, which happens when the range
            // is too narrow for both.
            if (rectStart.right < rectEnd.left) {
                thumbDrawable.setBounds(rectStart);
                thumbDrawable.draw(canvas);
                thumbDrawableEnd.setBounds(rectEnd);
                thumbDrawableEnd.draw(canvas);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // If the height is not exact, the view asks for one handle height plus vertical padding;
        // the width always comes from the spec size.
        if (heightMode != MeasureSpec.EXACTLY) {
            int desiredHeight = thumbSize + getPaddingBottom() + getPaddingTop();
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), desiredHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        contentTop = getPaddingTop();
        contentBottom = h - getPaddingBottom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!isEnabled()) {
            return false;
        }

        // Every event goes to the detector first, so taps are handled as well as the drag logic
        // below.
        gestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                lastTouchX = event.getX();
                Thumb active = null;
                int edgeOffset = getEdgeOffset();
                for (Thumb thumb : thumbs) {
                    // Picks the first selected thumb whose range, widened by the edge offset,
                    // contains the touch. Returning true keeps the move and up events coming.
                    if (thumb.selected && thumb.start - edgeOffset < lastTouchX &&
                            lastTouchX < thumb.getEnd() + edgeOffset) {
                        active = thumb;
                        break;
                    }
                }
                touchedThumb = active;
                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                float pointerX = event.getX(0);
                float pointerY = event.getY(0);

                float shiftF = pointerX - lastTouchX;
                lastTouchX = pointerX;
                // The fractional part of each delta is dropped, while lastTouchX still advances by
                // the full amount.
                int shift = (int) shiftF;

                boolean changed = false;

                if (touchedThumb != null) {
                    if (touchedThumb.selected) {
                        // Once a mode is set it holds for the rest of the gesture, even if the
                        // pointer leaves the handle.
                        if (touchedThumb.draggingLeft) {
                            moveThumb(touchedThumb, shift);
                            changed = true;
                        } else if (touchedThumb.draggingRight) {
                            resizeThumb(touchedThumb, shift);
                            changed = true;
                        } else {
                            // Is pushing?
                            if (touchedThumb.pushing) {
                                // Pushing shifts start only, so the whole range moves with size
                                // unchanged.
                                shift = getAllowedShift(touchedThumb, shift);
                                if (shift != 0) {
                                    touchedThumb.start += shift;
                                    changed = true;
                                }
                            } else {
                                // The first move picks the mode by hit-testing the handle
                                // rectangles against the current pointer.
                                Rect startRect = computeThumbRect(touchedThumb.start, thumbGravity);
                                Rect endRect = computeThumbRect(touchedThumb.getEnd(), thumbGravityFlipped);

                                boolean startResult = startRect.contains((int) pointerX, (int) pointerY);
                                boolean endResult = endRect.contains((int) pointerX, (int) pointerY);
                                if (startResult) {
                                    moveThumb(touchedThumb, shift);
                                    touchedThumb.draggingLeft = true;
                                    changed = true;
                                } else if (endResult) {
                                    resizeThumb(touchedThumb, shift);
                                    touchedThumb.draggingRight = true;
                                    changed = true;
                                } else {
                                    if (moveOnTouch) {
                                        shift = getAllowedShift(touchedThumb, shift);
                                        if (shift != 0) {
                                            // pushing is set only when the shift is non-zero, so a
                                            // zero shift lets the next move choose the mode again.
                                            touchedThumb.pushing = true;
                                            touchedThumb.start += shift;
                                            changed = true;
                                        }
                                    } else {
                                        changed = true;
                                    }
                                }
                            }
                        }
                    }

                    if (changed) {
                        invalidate();
                        // Stops ancestors such as scroll containers from taking over the gesture
                        // once this view has acted on it.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
            }
            break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (touchedThumb != null) {
                    if (listener != null) {
                        // Reported on every up or cancel with a touched thumb, whether or not it
                        // moved.
                        listener.onRangeChanged(
                                touchedThumb.value, touchedThumb.start * 1f / getWidth(),
                                touchedThumb.getEnd() * 1f / getWidth());
                    }
                }
                if (touchedThumb != null) {
                    touchedThumb.pushing = false;
                    touchedThumb.draggingRight = false;
                    touchedThumb.draggingLeft = false;
                    touchedThumb = null;
                }
            }
            break;
        }

        // The DOWN case returns early; move, up and cancel also go through the base View handling.
        return super.onTouchEvent(event);
    }

    public void setInfoPadding(int infoPadding) {
        this.infoPadding = infoPadding;
    }

    public void setMinimumSize(int minimumSize) {
        this.minimumSize = minimumSize;
    }

    public void setTextColor(int textColor) {
        textPaint.setColor(textColor);
    }

    /**
     * Only the paint changes; textHeight keeps the value measured at construction.
     */
    public void setTextSize(float textSize) {
        textPaint.setTextSize(textSize);
    }
}
