/*
 * Draws a crop frame over a video preview and lets the user move it or resize it from its corners
 * by touch. cropBounds is the one piece of shared state. The setActualRect overloads and the drag
 * handlers write it, onDraw reads it, and the getters report it. Every touch path clamps the
 * rectangle to getAvailableBounds(), the view inset by sidePadding. ACTION_DOWN has to pick a
 * dragMode through hitTest before ACTION_MOVE events change the rectangle.
 */
package com.velvavo.transcoder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop rectangle drawn over the video preview. The view is larger than the video by the side
 * padding on every edge; the rectangle ({@link #cropBounds}, in view pixels) stays inside the
 * padded area. Dragging inside the rectangle moves it, dragging near a corner resizes it, keeping
 * the locked aspect ratio when one is set (0 = free).
 */
public class CropAreaView extends View {

    /**
     * MAJOR splits the rectangle into thirds (3) and MINOR into ninths (9); onDraw picks the
     * count.
     */
    public enum GridType {NONE, MINOR, MAJOR}

    /** The crop rectangle in view pixels. */
    public final RectF cropBounds = new RectF();

    public final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint dimPaint = new Paint();

    /**
     * The sizes are set in dp and scaled by the display density in the constructor; for example,
     * at density 2 sidePadding is 32 px.
     */
    public float sidePadding;
    public float minSize;
    /**
     * Half the side of the square around each corner that counts as a corner hit; it also caps the
     * length of the corner marks.
     */
    public float touchSlop;
    public float lockedAspectRatio;
    public boolean frameVisible = true;
    public boolean dimVisible = true;
    public GridType gridType = GridType.NONE;

    /** Which part is being dragged: -1 none, 0..3 corners (lt, rt, rb, lb), 4 the whole rect. */
    public int dragMode = -1;
    /**
     * The previous touch point, so each ACTION_MOVE applies only the delta since the last event.
     */
    public float lastX, lastY;

    public CropAreaView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        sidePadding = 16 * density;
        minSize = 48 * density;
        touchSlop = 24 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * density);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStrokeWidth(4 * density);
        gridPaint.setStyle(Paint.Style.STROKE);
        // Alpha 0x99 keeps the grid lines and the dim layer partly see-through.
        gridPaint.setColor(0x99FFFFFF);
        gridPaint.setStrokeWidth(density);
        dimPaint.setColor(0x99000000);
    }

    public void setFrameVisibility(boolean visible) {
        frameVisible = visible;
        invalidate();
    }

    public void setDimVisibility(boolean visible) {
        dimVisible = visible;
        invalidate();
    }

    public void setGridType(GridType type, boolean animated) {
        gridType = type;
        invalidate();
    }

    public float getSidePadding() {
        return sidePadding;
    }

    /** 0 unlocks the ratio. */
    public void setLockedAspectRatio(float ratio) {
        lockedAspectRatio = ratio;
    }

    public float getLockAspectRatio() {
        return lockedAspectRatio;
    }

    /** The area the rectangle may cover: the view without its side padding. */
    public RectF getAvailableBounds() {
        // Before the first layout getWidth() is 0, so the size given in the layout params is used
        // instead.
        int w = getWidth() > 0 ? getWidth() : (getLayoutParams() != null ? getLayoutParams().width : 0);
        int h = getHeight() > 0 ? getHeight() : (getLayoutParams() != null ? getLayoutParams().height : 0);
        return new RectF(sidePadding, sidePadding, w - sidePadding, h - sidePadding);
    }

    /** The largest rectangle of the given width/height ratio, centred in the available area. */
    public void setActualRect(float aspectRatio) {
        // With no width yet, the call is posted again until the view is laid out, so the rectangle
        // is never fitted to a zero-sized area.
        if (getWidth() == 0 && (getLayoutParams() == null || getLayoutParams().width <= 0)) {
            post(() -> setActualRect(aspectRatio));
            return;
        }
        RectF area = getAvailableBounds();
        float width = area.width();
        float height = area.height();
        if (aspectRatio > 0) {
            // The ratio is width over height, and the longer side is cut. For example, an area of
            // 300x200 with ratio 1 gives 1.5 > 1, so the width becomes 200 and the result is a
            // 200x200 square centred in the area.
            if (width / height > aspectRatio) {
                width = height * aspectRatio;
            } else {
                height = width / aspectRatio;
            }
        }
        cropBounds.set(area.centerX() - width / 2, area.centerY() - height / 2,
                area.centerX() + width / 2, area.centerY() + height / 2);
        invalidate();
    }

    public void setActualRect(RectF rect) {
        cropBounds.set(rect);
        invalidate();
    }

    public float getCropLeft() {
        return cropBounds.left;
    }

    public float getCropTop() {
        return cropBounds.top;
    }

    public float getCropRight() {
        return cropBounds.right;
    }

    public float getCropBottom() {
        return cropBounds.bottom;
    }

    public float getCropWidth() {
        return cropBounds.width();
    }

    public float getCropHeight() {
        return cropBounds.height();
    }

    public float getCropCenterX() {
        return cropBounds.centerX();
    }

    public float getCropCenterY() {
        return cropBounds.centerY();
    }

    public float getAspectRatio() {
        // A zero-height rectangle reports 0 instead of dividing by zero.
        return cropBounds.height() == 0 ? 0 : cropBounds.width() / cropBounds.height();
    }

    @Override
    public void onDraw(Canvas canvas) {
        RectF r = cropBounds;
        // An empty rectangle (before setActualRect runs) draws nothing, not even the dim layer.
        if (r.isEmpty()) {
            return;
        }
        if (dimVisible) {
            // The top and bottom bands span the full width, and the side bands cover only the rows
            // between them, so no pixel is dimmed twice.
            canvas.drawRect(0, 0, getWidth(), r.top, dimPaint);
            canvas.drawRect(0, r.bottom, getWidth(), getHeight(), dimPaint);
            canvas.drawRect(0, r.top, r.left, r.bottom, dimPaint);
            canvas.drawRect(r.right, r.top, getWidth(), r.bottom, dimPaint);
        }
        if (gridType != GridType.NONE) {
            int lines = gridType == GridType.MAJOR ? 3 : 9;
            for (int i = 1; i < lines; i++) {
                // For MAJOR, i runs 1..2 and gives lines at 1/3 and 2/3 of each side.
                float x = r.left + r.width() * i / lines;
                float y = r.top + r.height() * i / lines;
                canvas.drawLine(x, r.top, x, r.bottom, gridPaint);
                canvas.drawLine(r.left, y, r.right, y, gridPaint);
            }
        }
        if (frameVisible) {
            canvas.drawRect(r, framePaint);
            // The corner marks are at most a third of the shorter side, so marks from opposite
            // corners cannot meet on a small rectangle.
            float c = Math.min(touchSlop, Math.min(r.width(), r.height()) / 3);
            canvas.drawLine(r.left, r.top, r.left + c, r.top, cornerPaint);
            canvas.drawLine(r.left, r.top, r.left, r.top + c, cornerPaint);
            canvas.drawLine(r.right, r.top, r.right - c, r.top, cornerPaint);
            canvas.drawLine(r.right, r.top, r.right, r.top + c, cornerPaint);
            canvas.drawLine(r.right, r.bottom, r.right - c, r.bottom, cornerPaint);
            canvas.drawLine(r.right, r.bottom, r.right, r.bottom - c, cornerPaint);
            canvas.drawLine(r.left, r.bottom, r.left + c, r.bottom, cornerPaint);
            canvas.drawLine(r.left, r.bottom, r.left, r.bottom - c, cornerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false when nothing is hit lets the touch reach the views below. When
                // something is hit, the parent is told not to intercept, so a scrolling parent
                // cannot take over the drag.
                dragMode = hitTest(x, y);
                lastX = x;
                lastY = y;
                if (dragMode >= 0) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragMode >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == 4) {
                    // Mode 4 moves the whole rectangle by the delta; modes 0..3 pass the absolute
                    // touch point to resizeCorner.
                    move(x - lastX, y - lastY);
                } else if (dragMode >= 0) {
                    resizeCorner(dragMode, x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the mode ends the drag, so later moves are ignored until a new
                // ACTION_DOWN picks a part.
                dragMode = -1;
                return true;
        }
        return super.onTouchEvent(event);
    }

    public int hitTest(float x, float y) {
        RectF r = cropBounds;
        // Corners are tested first, in the order lt, rt, rb, lb, so a touch near a corner resizes
        // even when it also lies inside the rectangle.
        float[][] corners = {{r.left, r.top}, {r.right, r.top}, {r.right, r.bottom}, {r.left, r.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) <= touchSlop && Math.abs(y - corners[i][1]) <= touchSlop) {
                return i;
            }
        }
        return r.contains(x, y) ? 4 : -1;
    }

    public void move(float dx, float dy) {
        RectF area = getAvailableBounds();
        // The delta is clamped so that no edge leaves the area. For example, if left is 20 and
        // area.left is 16, then dx = -10 becomes -4.
        dx = Math.max(area.left - cropBounds.left, Math.min(area.right - cropBounds.right, dx));
        dy = Math.max(area.top - cropBounds.top, Math.min(area.bottom - cropBounds.bottom, dy));
        cropBounds.offset(dx, dy);
    }

    /** Moves one corner to the touch point; the opposite corner stays fixed. */
    public void resizeCorner(int corner, float x, float y) {
        RectF area = getAvailableBounds();
        // The corner diagonally opposite the dragged one stays fixed: corners 0 and 3 are on the
        // left, so their fixed x is the right edge.
        float fixedX = corner == 0 || corner == 3 ? cropBounds.right : cropBounds.left;
        float fixedY = corner == 0 || corner == 1 ? cropBounds.bottom : cropBounds.top;
        // The touch point is first clamped into the area, and abs() below means a drag past the
        // fixed corner still grows the rectangle on the moving side rather than flipping it.
        x = Math.max(area.left, Math.min(area.right, x));
        y = Math.max(area.top, Math.min(area.bottom, y));
        float width = Math.max(minSize, Math.abs(x - fixedX));
        float height = Math.max(minSize, Math.abs(y - fixedY));
        if (lockedAspectRatio > 0) {
            // The lock shrinks whichever side is too long for the ratio. For example, with ratio
            // 1, width 200 and height 50, 200/50 = 4 > 1, so the width becomes 50 and the result
            // is 50x50.
            if (width / height > lockedAspectRatio) {
                width = height * lockedAspectRatio;
            } else {
                height = width / lockedAspectRatio;
            }
        }
        // Keep within the area on the moving side.
        float maxW = corner == 0 || corner == 3 ? fixedX - area.left : area.right - fixedX;
        float maxH = corner == 0 || corner == 1 ? fixedY - area.top : area.bottom - fixedY;
        if (width > maxW) {
            width = maxW;
            if (lockedAspectRatio > 0) height = width / lockedAspectRatio;
        }
        // The width cap runs first and may set the height from the ratio, so the height is checked
        // afterwards and can shrink the width again.
        if (height > maxH) {
            height = maxH;
            if (lockedAspectRatio > 0) width = height * lockedAspectRatio;
        }
        // A left-side corner grows the rectangle leftward from fixedX, and a right-side corner
        // grows it rightward.
        float left = corner == 0 || corner == 3 ? fixedX - width : fixedX;
        float top = corner == 0 || corner == 1 ? fixedY - height : fixedY;
        cropBounds.set(left, top, left + width, top + height);
    }
}
