/*
 * GL renderer for the editor preview. onSurfaceCreated rebuilds the transition player, the
 * external frame texture and its SurfaceTexture, and drops any layers. onSurfaceChanged sets the
 * viewport and refits the current layer's rect to its ratio. Each onDrawFrame clears the screen,
 * asks the player for a target, lets the current layer draw into that target or to the screen,
 * draws the video frame, hands the output to the player and runs one pending task. setAspectRatio
 * and applyFitMode derive the layer rect, the crop and the source matrix from the ratio and
 * rotation.
 */
package app.background.render;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.Matrix;
import android.os.Build;

import com.velvavo.glsurface.VideoBaseGlSurfaceView;

import app.GlRenderer;
import app.editor.Analytics;
import app.effect.Size;
import com.otaliastudios.opengl.program.GlTextureProgram;
import com.otaliastudios.opengl.texture.GlTexture;
import app.util.StringBuilders;
import app.render.AspectUtils;
import app.render.GlUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import render.player.NullPlayer;
import render.player.Player;
import render.player.TransitionPlayer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoGlRenderer extends PreviewRenderer {
    /**
     * A NullPlayer until onSurfaceCreated replaces it with a TransitionPlayer.
     */
    public Player frameSource = new NullPlayer();
    public BaseRenderer currentLayer;
    public BitmapRenderer bitmapRenderer;
    public ContextRenderer contextRenderer;
    public BackgroundRenderer backgroundRenderer;
    public Size frameSize;
    public boolean ready;
    /**
     * 0 means no ratio has been applied yet, so the first nonzero ratio counts as a change.
     */
    public float lastRatio = 0;
    public Runnable pendingTask;
    public VideoBaseGlSurfaceView.RunnableConsumer viewListener;
    /**
     * Set once, so the bad-state report goes out only once per instance.
     */
    public boolean badStateReported;
    public Callback callback;

    public VideoGlRenderer(Runnable onStart, VideoBaseGlSurfaceView.RunnableConsumer viewListener) {
        super(onStart);
        this.viewListener = viewListener;
        // Tools set filters before the GL surface exists; onSurfaceCreated moves them onto the
        // surface's texture.
        filterChain = new TextureHolder(0);
    }

    /**
     * Resets sourceMatrix, then scales it. At 90 or 270 degrees the visible width and height are
     * used swapped.
     */
    public void applyFitMode(boolean shouldFit) {
        if (currentLayer == null) return;
        Matrix.setIdentityM(sourceMatrix, 0);
        // True for quarter turns of either sign.
        boolean orientation = Math.abs(this.rotationAngle) == 90 || Math.abs(this.rotationAngle) == 270;
        if (!shouldFit) {
            if (orientation) {
                // Fill at a quarter turn: the layer's visible height over the base class's visible
                // width, for example 1080 / 1920 = 0.5625.
                scale(getVisiblePixels().height() * 1f / super.getVisiblePixels().width());
            } else {
                scale(1);
            }
        } else {
            if (orientation) {
                scale(getVisiblePixels().width() * 1f / super.getVisiblePixels().height());
            } else {
                // Fit without rotation divides the layer ratio by fitFactor and inverts results
                // below 1, so the scale is at least 1: ratio 0.5 gives 2, and ratio 2 gives 2.
                float ratio = currentLayer.ratio / fitFactor;
                scale(ratio < 1 ? 1f / ratio : ratio);
            }
        }
    }

    @Override
    public Rect getVisiblePixels() {
        if (currentLayer != null) {
            StringBuilders.of("getScene ").append(Thread.currentThread()).toString();
            RectF rectF = new RectF();
            currentLayer.setDisplayRect(rectF);
            // The layer's quad bounds are converted to view pixels. Without a layer the base
            // class's visible rect is used.
            return toPixelRect(rectF);
        } else {
            return super.getVisiblePixels();
        }
    }

    public void setAspectRatio(float ratio) {
        BaseRenderer layer = currentLayer;
        if (layer != null) {
            // Fits the full rect to the ratio within the current view aspect, then uses it as both
            // the layer's quad and the crop.
            RectF rect = AspectUtils.fitRectToAspect(ratio, fullRect, getAspect());
            layer.setTextureRect(rect);
            layer.setRatio(ratio);
            setCrop(rect, ratio);
        }
        // A missing size is reported once to Crashlytics, and the rest of the method still runs.
        if (!hasSize() && !badStateReported) {
            badStateReported = true;
            String message = "Renderer in bad state, Ratio:" + ratio + " Prev ratio: " + lastRatio +
                    " , Destroy called " + paused;
            FirebaseCrashlytics.getInstance().recordException(new IllegalStateException(message));
        }

        // On a ratio change, the frame size is recomputed from the new visible pixels and passed
        // to the player, via a task queued through viewListener. A background layer is re-prepared
        // the same way so its aspect matrix follows the ratio.
        if (lastRatio != ratio) {
            lastRatio = ratio;
            viewListener.accept(() -> {
                Rect rect = getVisiblePixels();
                frameSize = new Size(rect.width(), rect.height(), ratio);
                frameSource.setSize(frameSize);
            });
            if (currentLayer instanceof BackgroundRenderer) viewListener.accept(() -> currentLayer.prepare());
        } else if (frameSource instanceof TransitionPlayer) {
            if (!(((TransitionPlayer) frameSource).currentSize != null)) {
                Analytics.logEventWithItemName("tr_noSize",
                        badStateReported ? "Er. " + ratio : String.valueOf(ratio));
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.00f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        boolean render = false;
        outputFormat = 0;
        // When boo is set, the player and the layer are skipped, so the frame uses defaultSize.
        if (!boo) {
            // A positive result is passed to the layer as its frame target, which
            // BackgroundRenderer gives to the blur as its fbo. Zero or less means nothing is
            // rendered for the player.
            outputFormat = frameSource.renderTransitionTexture();
            render = outputFormat > 0;
        }

        // frameSize is filled here if the player renders before setAspectRatio has set it.
        if (render && frameSize == null) {
            Rect rect = getVisiblePixels();
            frameSize = new Size(rect.width(), rect.height(), lastRatio);
        }
        outputSize = render ? frameSize : defaultSize;

        if (!boo && currentLayer != null) {
            // render also serves as reverse, so the layer draws on the full-screen quad when
            // drawing into the player's target.
            currentLayer.drawFrame(render, outputFormat, outputSize);

            // Transforms change only when the render state flips. Player output uses cropTransform
            // and secondaryMatrix; the screen uses displayTransform and baseMatrix.
            if (frameReady != render) {
                frameReady = render;
                if (render) {
                    drawable = cropTransform;
                    outputMatrix = secondaryMatrix;
                } else {
                    drawable = displayTransform;
                    outputMatrix = baseMatrix;
                }
            }
        }

        if (frameRenderer != null && surfaceTexture != null) {
            // On API 29 drawing errors are reported instead of thrown
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                try {
                    drawFrame();
                } catch (RuntimeException e) {
                    // The report records whether an EGL context, a valid surface and an unreleased
                    // texture existed, and keeps the original stack trace.
                    String format = e.getMessage() + ", Context: " + (EGL14.eglGetCurrentContext() != null) +
                            ", Surface: " + (surface != null) + " Valid: " + (surface != null && surface.isValid()) +
                            ", Texture released: " + surfaceTexture.isReleased() + ", Destroy Called: " + paused;
                    RuntimeException exception = new RuntimeException(format);
                    exception.setStackTrace(e.getStackTrace());
                    FirebaseCrashlytics.getInstance().recordException(exception);
                }
            } else {
                drawFrame();
            }
        }

        // The output goes to the player only after both the layer and the video frame have been
        // drawn.
        if (render) frameSource.drawOutput();

        // At most one pending task runs per frame, after drawing, and it is then cleared.
        if (pendingTask != null) {
            pendingTask.run();
            pendingTask = null;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        this.viewWidth = width;
        this.viewHeight = height;
        // defaultSize carries no ratio, unlike frameSize.
        defaultSize = new Size(viewWidth, viewHeight);
        // A fitFactor of 0 means it isn't set yet, so crop transforms wait until it is.
        if (fitFactor != 0) updateCropTransforms();
        StringBuilders.of("update bounds ").append(Thread.currentThread()).toString();

        if (currentLayer != null) {
            // The layer's quad and crop are refit to the new view aspect using the layer's own
            // ratio.
            RectF aspectRect = AspectUtils.fitRectToAspect(currentLayer.ratio, fullRect, getAspect());
            currentLayer.setTextureRect(aspectRect);
            setCrop(aspectRect, currentLayer.ratio);
        }

        // A nonzero rotation is applied again against the new size.
        if (rotationAngle != 0) setRotation(rotationAngle);

        if (callback != null) callback.onSizeChanged(width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        StringBuilders.of("onSurfaceCreated ").append(Thread.currentThread()).toString();
        // A new surface gets a new player, and every layer reference is cleared. Old surfaces are
        // released before the new frame texture is made.
        frameSource = new TransitionPlayer(new GlRenderer());
        if (frameSize != null) {
            frameSource.setSize(frameSize);
        }
        bitmapRenderer = null;
        contextRenderer = null;
        backgroundRenderer = null;
        currentLayer = null;

        releaseSurfaces(surfaceTexture, surface);
        surfaceTexture = null;
        surface = null;

        GlTexture texture = new GlTexture();
        frameRenderer = new GlTextureProgram();
        frameRenderer.setTexture(texture);
        // Filter options set on the placeholder holder carry over to the holder for the new
        // texture.
        TextureHolder previous = filterChain;
        filterChain = new TextureHolder(texture.getId());
        if (previous != null) filterChain.options = previous.options;

        SurfaceTexture surfaceTexture = new SurfaceTexture(frameRenderer.getTexture().getId());
        // Frame callbacks and the setSurfaceTexture call both run on the main handler, not on this
        // thread.
        surfaceTexture.setOnFrameAvailableListener(this::onSurfaceFrame, mainHandler);
        mainHandler.post(() -> setSurfaceTexture(surfaceTexture));

        // A non-positive value is replaced by the device's maximum texture size, which the buffer
        // clamp below then uses.
        if (activeRenderers <= 0) activeRenderers = GlUtils.getMaxTextureSize();

        // Buffer size is clamped between 720 and 1280
        if (overlayEnabled) {
            int previewTexWidth = 720;
            int previewTexHeight = 1280;
            // min(viewport, activeRenderers) is clamped to 720..1280: 4096 gives 1280, 1000 gives 1000,
            // 512 gives 720. The buffer is square because the height copies the width.
            previewTexWidth = Math.min(previewTexHeight, Math.max(previewTexWidth, Math.min(GlUtils.getMaxViewportSize(), activeRenderers)));
            previewTexHeight = previewTexWidth;
            surfaceTexture.setDefaultBufferSize(previewTexWidth, previewTexHeight);
        }
        // onFrame is called after the texture, SurfaceTexture and buffer size are set up.
        if (callback != null) callback.onFrame();
    }

    public interface Callback {
        void onFrame();

        void onSizeChanged(int width, int height);
    }
}
