/*
 * Renders decoded video frames onto a GL surface view, drawing only when asked, and letterboxes
 * them inside the view. On the GL thread, onSurfaceCreated builds a texture-backed SurfaceTexture
 * whose frame callback requests a render. A posted task then swaps that texture and a new Surface
 * in on the handler's thread and hands the Surface to the attached player. onDrawFrame latches the
 * newest frame, combines its transform with the optional extra texture transform and draws into
 * the rectangle held in glRectState. That rectangle is shared across threads, so every read and
 * write of it locks on the holder; setVideoSize recomputes it and can animate between the old and
 * new layouts.
 */
package com.velvavo.transcoder;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Surface;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import unnamed.AnimMath;
import unnamed.Easing;
import unnamed.EglConfigChoosers;
import unnamed.EglContextFactories;
import unnamed.GlRectHolder;
import unnamed.GlTexture;
import unnamed.TextureRenderer;
import unnamed.TextureTransforms;
import unnamed.VideoPlayer;

public class VideoGlSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {
    public static final int RENDER_WHEN_DIRTY = GLSurfaceView.RENDERMODE_WHEN_DIRTY;
    public VideoPlayer player;
    public VideoPlayer videoComponent;
    public Surface surface;
    public SurfaceTexture surfaceTexture;
    /**
     * -1 marks a size not yet known: fitToVideo leaves the current rectangle alone until both
     * video values are set, and setVideoSize animates only once a positive width was stored
     * before.
     */
    public float videoWidth = -1, videoHeight = -1;
    /**
     * Pixel size from onSurfaceChanged, used by fitToVideo and getClipRect.
     */
    public float viewWidth, viewHeight;
    public TextureRenderer frameRenderer = null;
    /**
     * Extra 4x4 matrix multiplied onto the SurfaceTexture's own transform in onDrawFrame; null
     * means none.
     */
    public float[] textureTransform;
    /**
     * Destination rectangle in GL normalized coordinates, where x and y span -1 to 1 and top is
     * positive; the GL thread draws from it while other threads update it, hence the locking.
     */
    public final GlRectHolder glRectState = new GlRectHolder();
    /**
     * Bound to the constructing thread's looper; the surface handoff and release tasks are posted
     * here, so surface and surfaceTexture are written only from that thread.
     */
    public final Handler handler = new Handler();
    /**
     * While true, requestRender does nothing, which also silences the frame-available callback.
     */
    public boolean blocking;

    public VideoGlSurfaceView(Context context) {
        this(context, null);
    }

    public VideoGlSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextFactory(EglContextFactories.DEFAULT);
        setEGLConfigChooser(EglConfigChoosers.DEFAULT);
        setRenderer(this);
        // Frames are drawn only on requestRender, triggered by new frames, size changes and
        // transform updates.
        setRenderMode(RENDER_WHEN_DIRTY);
    }

    private void setGlRect(RectF rect) {
        synchronized (glRectState) {
            glRectState.set(rect);
        }
    }

    // Fits the video into the view in GL coordinates, keeping its aspect ratio.
    public final void fitToVideo() {
        RectF rect = null;
        if (videoWidth != -1 && videoHeight != -1) {
            if (viewWidth != -1 && viewHeight != -1) {
                float videoAspectRatio = 1.0f * videoWidth / videoHeight;
                float rectAspectRatio = 1.0f * viewWidth / viewHeight;
                // A video wider than the view fills the width and shrinks the height. A 1920x1080
                // video (ratio 1.78) in a 1080x1920 view (0.5625) gives offset 1080/1.78/1920*2 ≈
                // 0.633, so y spans 0.316 to -0.316. The narrower case mirrors this on x, and
                // equal ratios fill the view.
                if (videoAspectRatio > rectAspectRatio) {
                    float offset = viewWidth / videoAspectRatio / viewHeight * 2;
                    rect = new RectF(-1, offset / 2, 1, -offset / 2);
                } else if (videoAspectRatio < rectAspectRatio) {
                    float offset = videoAspectRatio * viewHeight / viewWidth * 2;
                    rect = new RectF(-offset / 2, 1, offset / 2, -1);
                } else {
                    rect = new RectF(-1, 1, 1, -1);
                }

                synchronized (glRectState) {
                    glRectState.set(rect);
                }
            }
        }
    }

    /**
     * Maps x from -1..1 to 0..viewWidth and flips y so GL top 1 becomes pixel 0. With the rect
     * above in a 1920-high view, top 0.316 becomes (1-0.316)*960 ≈ 656; the int casts truncate
     * toward zero.
     */
    public Rect getClipRect() {
        synchronized (glRectState) {
            RectF glRect = new RectF();
            glRectState.copyTo(glRect);
            return new Rect(
                    (int) ((glRect.left + 1) * viewWidth / 2),
                    (int) ((1 - glRect.top) * viewHeight / 2),
                    (int) ((glRect.right + 1) * viewWidth / 2),
                    (int) ((1 - glRect.bottom) * viewHeight / 2)
            );
        }
    }

    /**
     * Returns a copy, so callers can keep it without holding the lock.
     */
    public RectF getGlRect() {
        synchronized (glRectState) {
            RectF glRect = new RectF();
            glRectState.copyTo(glRect);
            return glRect;
        }
    }

    public VideoPlayer getPlayer() {
        return player;
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Posted to the same handler as the surface handoff, so it runs after any pending handoff
        // from onSurfaceCreated.
        handler.post(() -> {
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
        });
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        // Nothing is drawn until onSurfaceCreated has built the renderer and its posted task has
        // installed the SurfaceTexture.
        if (frameRenderer == null || surfaceTexture == null)
            return;
        // The lock keeps the rectangle from changing mid-draw and is held across the texture
        // update.
        synchronized (glRectState) {
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
            // Latches the newest frame into the external texture; this must run on the GL thread
            // that owns the context, as onDrawFrame does.
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(frameRenderer.transformMatrix);
            // multiplyMM's result must not overlap its inputs, so the current matrix is cloned as
            // the left operand; the product is the SurfaceTexture matrix times textureTransform.
            if (textureTransform != null)
                Matrix.multiplyMM(frameRenderer.transformMatrix, 0, frameRenderer.transformMatrix.clone(), 0, textureTransform, 0);

            frameRenderer.draw(glRectState);
        }
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        viewWidth = width;
        viewHeight = height;
        // Recomputes the letterbox for the new size and redraws at once.
        fitToVideo();
        requestRender();
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs on the GL thread each time the surface and its context are created, so the texture,
        // renderer and SurfaceTexture are rebuilt each time.
        GlTexture texture = new GlTexture();
        frameRenderer = new TextureRenderer() {};
        frameRenderer.texture = texture;

        SurfaceTexture newTexture = new SurfaceTexture(frameRenderer.texture.textureId);
        // New frames from the player trigger a draw, which the when-dirty render mode relies on.
        newTexture.setOnFrameAvailableListener(surfaceTexture -> requestRender());

        // Hand the new texture over on the UI thread
        handler.post(() -> {
            SurfaceTexture oldSurfaceTexture = surfaceTexture;
            Surface oldSurface = surface;
            surfaceTexture = newTexture;
            // If no player is attached yet, setVideoComponent attaches this surface later.
            surface = new Surface(newTexture);
            if (videoComponent != null) {
                setVisibility(VISIBLE);
                videoComponent.setVideoSurface(surface);
            }
            // The old pair is released only after the player has moved to the new surface.
            if (oldSurface != null)
                oldSurface.release();
            if (oldSurfaceTexture != null)
                oldSurfaceTexture.release();
        });
    }

    @Override
    public final void requestRender() {
        if (blocking) return;
        super.requestRender();
    }

    public void setIsBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    /**
     * Stores the array reference as given, so later changes to it show on the next draw.
     */
    public void setTextureTransform(float[] textureTransform, boolean requestRender) {
        this.textureTransform = textureTransform;
        if (requestRender)
            requestRender();
    }

    /**
     * Clears the surface from the previous player before attaching the new one; if no surface
     * exists yet, onSurfaceCreated's posted task attaches it. Passing the same player again only
     * updates the player field.
     */
    public void setVideoComponent(VideoPlayer player) {
        this.player = player;
        VideoPlayer newVideoComponent = player != null ? player : null;
        if (newVideoComponent == videoComponent) {
            return;
        }
        // Clear the existing videoComponent
        if (videoComponent != null) {
            if (surface != null)
                videoComponent.clearVideoSurface(surface);
        }
        // Set the new videoComponent
        videoComponent = newVideoComponent;
        if (surface != null && videoComponent != null) {
            setVisibility(VISIBLE);
            videoComponent.setVideoSurface(surface);
        }
    }

    public void setVideoSize(float videoWidth, float videoHeight, float[] textureTransform, boolean animate) {
        // Width starts at -1, so the first size set never animates.
        boolean animated = this.videoWidth > 0 && animate;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        // Rectangles before and after fitToVideo are copies kept for interpolation; if the view
        // size is unknown, both are the same.
        RectF prevRect = getGlRect();
        fitToVideo();
        RectF currentRect = getGlRect();
        if (animated) {
            float[] prevTransform = this.textureTransform;
            // Animation writes into a fresh copy of TextureTransforms.BASE, changing only entries
            // 0, 5, 12 and 13 (x scale, y scale, x and y translation in column-major layout) each
            // step. The passed-in array is read but not stored.
            this.textureTransform = TextureTransforms.BASE.clone();

            // A null matrix counts as identity: scale 1 and offset 0.
            float prevScaleX = prevTransform != null ? prevTransform[0] : 1;
            float prevScaleY = prevTransform != null ? prevTransform[5] : 1;
            float prevOffX = prevTransform != null ? prevTransform[12] : 0;
            float prevOffY = prevTransform != null ? prevTransform[13] : 0;

            float currentScaleX = textureTransform != null ? textureTransform[0] : 1;
            float currentScaleY = textureTransform != null ? textureTransform[5] : 1;
            float currentOffX = textureTransform != null ? textureTransform[12] : 0;
            float currentOffY = textureTransform != null ? textureTransform[13] : 0;

            ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
            anim.setStartDelay(10);
            anim.setInterpolator(new Easing(0));
            anim.addUpdateListener(valueAnimator -> {
                float animatedFraction = valueAnimator.getAnimatedFraction();
                float currentScaleXAni = AnimMath.mix(currentScaleX, prevScaleX, animatedFraction, prevScaleX);
                float currentScaleYAni = AnimMath.mix(currentScaleY, prevScaleY, animatedFraction, prevScaleY);
                float currentOffXAni = AnimMath.mix(currentOffX, prevOffX, animatedFraction, prevOffX);
                float currentOffYAni = AnimMath.mix(currentOffY, prevOffY, animatedFraction, prevOffY);
                // The names cross: topAni interpolates the right edges and rightAni the top edges,
                // and the RectF call passes them back in left, top, right, bottom order.
                float leftAni = AnimMath.mix(currentRect.left, prevRect.left, animatedFraction, prevRect.left);
                float topAni = AnimMath.mix(currentRect.right, prevRect.right, animatedFraction, prevRect.right);
                float rightAni = AnimMath.mix(currentRect.top, prevRect.top, animatedFraction, prevRect.top);
                float bottomAni = AnimMath.mix(currentRect.bottom, prevRect.bottom, animatedFraction, prevRect.bottom);
                RectF rectF = new RectF(leftAni, rightAni, topAni, bottomAni);
                float[] tr = this.textureTransform;
                tr[0] = currentScaleXAni;
                tr[5] = currentScaleYAni;
                tr[12] = currentOffXAni;
                tr[13] = currentOffYAni;
                // Each step updates the shared rect under the lock and redraws, unless blocking is
                // set.
                setGlRect(rectF);
                requestRender();
            });
            anim.start();
        } else {
            // Without animation, the new transform and the rectangle from fitToVideo take effect
            // on the next draw.
            this.textureTransform = textureTransform;
            requestRender();
        }
    }
}
