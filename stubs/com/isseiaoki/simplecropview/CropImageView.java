/*
 * Stand-in for SimpleCropView's CropImageView (com.isseiaoki:simplecropview, which no registry
 * here serves). Only what the app calls: setCropMode(CropMode.FREE), setImageBitmap,
 * getImageBitmap and getCroppedBitmap. The image is shown fit-center with a free crop frame whose
 * nearest edges follow the finger.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    /**
     * This stub defines only FREE, while the real library's CropMode also has fixed-ratio modes
     * such as SQUARE and RATIO_4_3.
     */
    public enum CropMode {
        FREE
    }

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    /** Crop frame in bitmap pixels. */
    private final RectF frame = new RectF();
    private Bitmap bitmap;
    private CropMode cropMode = CropMode.FREE;
    private boolean moveLeft, moveTop, moveRight, moveBottom;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        shadePaint.setColor(0x88000000);
    }

    /**
     * The stored mode is never read anywhere in this stub, so the frame stays free whatever is
     * passed; in the real class the mode fixes the frame's aspect ratio.
     */
    public void setCropMode(CropMode mode) {
        cropMode = mode;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        if (bm != null) {
            frame.set(0, 0, bm.getWidth(), bm.getHeight());
        }
        super.setImageBitmap(bm);
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    /** The part of the image inside the crop frame, or null without an image. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.max(0, Math.round(frame.left));
        int top = Math.max(0, Math.round(frame.top));
        int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(frame.width())));
        int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(frame.height())));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF shown = new RectF(frame);
        getImageMatrix().mapRect(shown);
        shown.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(0, 0, getWidth(), shown.top, shadePaint);
        canvas.drawRect(0, shown.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, shown.top, shown.left, shown.bottom, shadePaint);
        canvas.drawRect(shown.right, shown.top, getWidth(), shown.bottom, shadePaint);
        canvas.drawRect(shown, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        float[] point = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
        inverse.mapPoints(point);
        float x = point[0];
        float y = point[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Edges within a quarter of the frame from the touch follow it; a touch in the
                // middle moves the whole frame.
                float slopX = frame.width() / 4;
                float slopY = frame.height() / 4;
                moveLeft = Math.abs(x - frame.left) < slopX;
                moveRight = !moveLeft && Math.abs(x - frame.right) < slopX;
                moveTop = Math.abs(y - frame.top) < slopY;
                moveBottom = !moveTop && Math.abs(y - frame.bottom) < slopY;
                if (!moveLeft && !moveRight && !moveTop && !moveBottom) {
                    moveLeft = moveRight = moveTop = moveBottom = true;
                }
                lastX = x;
                lastY = y;
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                float dx = x - lastX;
                float dy = y - lastY;
                lastX = x;
                lastY = y;
                float min = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f;
                RectF next = new RectF(frame);
                if (moveLeft && moveRight && moveTop && moveBottom) {
                    dx = Math.max(-next.left, Math.min(bitmap.getWidth() - next.right, dx));
                    dy = Math.max(-next.top, Math.min(bitmap.getHeight() - next.bottom, dy));
                    next.offset(dx, dy);
                } else {
                    if (moveLeft) next.left = Math.max(0, Math.min(next.right - min, next.left + dx));
                    if (moveRight) next.right = Math.min(bitmap.getWidth(), Math.max(next.left + min, next.right + dx));
                    if (moveTop) next.top = Math.max(0, Math.min(next.bottom - min, next.top + dy));
                    if (moveBottom) next.bottom = Math.min(bitmap.getHeight(), Math.max(next.top + min, next.bottom + dy));
                }
                frame.set(next);
                invalidate();
                return true;
            }
            default:
                return true;
        }
    }
}
