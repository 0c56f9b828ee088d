/*
 * Draws the editor overlay above a GL preview: alignment guides, then the editor's items, with the
 * area outside the camera-mapped view rectangle either faded or clipped off, then gesture handles
 * while a bitmap is active. The view rectangle comes from the camera state's view size mapped
 * through its matrix, and is written into the shared drawRect field.
 */
package com.velvavo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.velvavo.videoeditor.R;
import com.solsavex.addtext.ui.editor.EditorView;

import app.editor.overlay.AlignmentGuides;

public class TextEditorPreview extends EditorView {
    public RectF drawRect = new RectF();
    public Paint clipPaint;
    public boolean hardClip;

    public GLSurfaceView glView;

    public TextEditorPreview(Context context) {
        this(context, null);
    }

    public TextEditorPreview(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TextEditorPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // DST_IN multiplies the pixels already drawn by this color's alpha, so painting it fades
        // the canvas instead of covering it.
        clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clipPaint.setColor(ContextCompat.getColor(getContext(),
                R.color.black_transparent_2));
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setGlView(GLSurfaceView glView) {
        this.glView = glView;
    }

    public void setHardClip(boolean hardClip) {
        this.hardClip = hardClip;
    }

    /**
     * Returns the shared drawRect, which onDraw overwrites on each frame, so a caller that keeps
     * the result needs its own copy.
     */
    public RectF getDrawingRect() {
        drawRect.set(0, 0, editorState.cameraState.viewWidth,
                editorState.cameraState.viewHeight);

        getEditorState().cameraState.matrix.mapRect(drawRect);

        return drawRect;
    }


    @Override
    public void invalidate() {
        super.invalidate();

    }

    @Override
    public void onDraw(Canvas canvas) {
        if (isInEditMode() || editorState == null) {
            return;
        }


        AlignmentGuides.drawGuides(this, canvas);

        drawRect.set(0, 0, editorState.cameraState.viewWidth, editorState.cameraState.viewHeight);
        getEditorState().cameraState.matrix.mapRect(drawRect);

        final boolean isFitted = editorState.cameraState.isFitted();
        // Soft mode draws the items in full and then fades everything outside drawRect; hard clip
        // mode cuts the items off at drawRect.
        if (isEnabled() && !hardClip) {

            if (isFitted) {

                drawItems(canvas);
                canvas.save();
                // clipOutRect exists from API 26 (O); earlier versions get the same outside-only
                // clip through Region.Op.DIFFERENCE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    canvas.clipOutRect(drawRect);
                } else {
                    canvas.clipRect(drawRect, Region.Op.DIFFERENCE);
                }
                // drawPaint covers the whole canvas, but the clip above limits it to the area
                // outside drawRect.
                canvas.drawPaint(clipPaint);
                canvas.restore();
            } else {
                drawItems(canvas);
            }
        } else if (isFitted) {
            // No save or restore here, so this clip also limits the gesture handles drawn below.
            canvas.clipRect(drawRect);
            drawItems(canvas);
        } else {
            drawItems(canvas);
        }

        if (bitmapActive) {
            gestureHandler.draw(canvas);
        }
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
