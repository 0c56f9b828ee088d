/*
 * FrameLayout that draws its children through the editor's camera transform and manages a sibling
 * fit button. setEditorState subscribes it to OverlayManager.cameraState. onChanged hides the
 * button once the camera is fitted again and redraws. While not fitted, dispatchDraw applies the
 * matrix and shows the button, whose click recenters. The subscription is removed on detach.
 */
package com.velvavo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velvavo.videoeditor.R;

import app.geometry.FitTransform;
import app.editor.overlay.OverlayManager;

public class CameraFrameLayout extends FrameLayout implements FitTransform.FitListener {
    public ImageView fitView;
    /**
     * Reused between frames. While the transform is frozen, the last computed matrix is drawn
     * unchanged.
     */
    public Matrix matrix = new Matrix();
    public OverlayManager editorState;

    public CameraFrameLayout(Context context) {
        this(context, null);
    }

    public CameraFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CameraFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Finds fit_view among the parent's children lazily and caches it. Before the view has a
     * parent it returns null and tries again on the next call.
     */
    private ImageView getFitView() {
        if (fitView == null) {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null)
                fitView = parent.findViewById(R.id.fit_view);
        }
        return fitView;
    }

    /**
     * editorState must not be null, because its cameraState is dereferenced at once.
     */
    public void setEditorState(OverlayManager editorState) {
        this.editorState = editorState;
        editorState.cameraState.listeners.add(this);
    }

    @Override
    public void onChanged() {
        if (editorState != null) {
            // zoom view
            if (editorState.cameraState.isFitted()) {
                View fitView = getFitView();
                if (fitView != null) {
                    fitView.setVisibility(GONE);
                    fitView.setOnClickListener(null);
                }
            }
            invalidate();
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        FitTransform state = editorState != null? editorState.cameraState : null;
        if (state != null && !state.isFitted()) {
            Matrix m = matrix;
            if (!state.isFrozen()) {
                // The drawn matrix is the inverse of baseMatrix followed by transformMatrix, so a
                // transform equal to the base draws the children unmoved.
                state.baseMatrix.invert(m);
                m.postConcat(state.transformMatrix);
            }
            canvas.concat(m);
            m = matrix;
            float[] values = new float[9];
            boolean zoomed;
            m.getValues(values);
            // The button is marked selected when the first matrix entry (MSCALE_X) exceeds 1, for
            // example 1.5 after zooming in.
            zoomed = values[0] > 1;
            ImageView fitView = getFitView();
            if (fitView != null && fitView.getVisibility() != VISIBLE) {
                fitView.setVisibility(View.VISIBLE);
                fitView.setOnClickListener(v -> {
                    editorState.recenter();
                    ImageView f = getFitView();
                    if(f != null) {
                        f.setVisibility(View.GONE);
                        f.setOnClickListener(null);
                    }
                });
            }
            if (fitView != null)
                fitView.setSelected(zoomed);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (editorState != null) {
            editorState.cameraState.listeners.remove(this);
        }
    }
}
