package com.velvavo.glsurface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.velvavo.project.MediaData;
import com.velvavo.project.TuneValues;
import com.velvavo.project.VideoBackground;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.render.AspectUtils;
import app.render.GlUtils;
import app.effect.ShaderEffect;
import render.player.NullPlayer;
import render.player.Player;
import render.player.TransitionPlayer;
import render.player.TransitionProgram;
import app.editor.panels.ValueCallback;
import app.BackgroundHolder;
import app.edit.MediaUtils;
import app.background.render.BackgroundLayer;
import app.background.render.BackgroundRenderer;
import app.background.render.BaseRenderer;
import app.background.render.BitmapRenderer;
import app.background.render.ContextRenderer;
import app.image.ImageUtils;
import app.effect.TuneFilter;
import app.background.render.PreviewRenderer;
import app.background.render.TextureHolder;
import app.background.render.VideoGlRenderer;
import app.editor.Analytics;
import app.editor.SurfaceCallback;
import com.google.android.exoplayer2.ExoPlayer;
import com.otaliastudios.opengl.core.EglConfigChooser;
import com.otaliastudios.opengl.core.EglContextFactory;
import com.otaliastudios.opengl.core.Egloo;
import com.otaliastudios.opengl.program.GlFlatProgram;
import com.otaliastudios.opengl.program.GlProgram;
import com.otaliastudios.opengl.program.GlTextureProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Opengl surface backed view for rendering video. Performs rendering to texture and handles
 * external scene properties like rotation/zoom/pan.
 */
public class VideoBaseGlSurfaceView extends GLSurfaceView implements VideoGlRenderer.Callback {
    /**
     * releaseResources drops every callback still posted here, including queueEvent retries.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Renderer handling actual rendering to Texture
     */
    public VideoGlRenderer renderer;
    /**
     * Listener for various background changing events
     */
    public BackgroundChangeListener backgroundListener;
    public SurfaceCallback surfaceCallback;
    /**
     * Temporary variable, used to preserve ratio before creating backgrounds
     */
    public float ratio = 1;
    /**
     * Set by releaseResources and cleared again by onFrame; queueEvent only logs it and does not
     * refuse work.
     */
    public boolean destroyed;
    /**
     * While true, requestRender is dropped; the renderer's callback clears it and requests again.
     */
    public boolean renderPending;
    public boolean transitionEditMode;
    public boolean backgroundScaleMode;
    /**
     * A single counter shared by all runnables waiting in queueEvent; any successful queue resets
     * it.
     */
    public int queueRetries;
    /**
     * These are not cleared after posting, so every surface change posts all of them again.
     */
    public ArrayList<Runnable> pendingEvents = new ArrayList<>();

    /**
     * View for rendering video to opengl
     *
     * @param context Current context
     */
    public VideoBaseGlSurfaceView(Context context) {
        this(context, null);
    }

    /**
     * View for rendering video to opengl
     *
     * @param context Current context
     * @param attrs   Attributes
     */
    public VideoBaseGlSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // GLSurfaceView requires the context factory and config chooser to be set before
        // setRenderer.
        setEGLContextFactory(EglContextFactory.GLES2);
        setEGLConfigChooser(EglConfigChooser.GLES2);
        // The first callback clears renderPending before requesting, so the request is not
        // swallowed by the override below.
        renderer = new VideoGlRenderer(() -> {
            renderPending = false;
            requestRender();
        }, this::queueEvent);
        renderer.callback = this;
        setRenderer(renderer);
        // Must follow setRenderer. Frames are drawn only when requestRender is called.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onFrame() {
        destroyed = false;
        Analytics.logEvent("surface_cr");

        if (surfaceCallback != null) {
            // The listener is checked again inside the post because it may be cleared before the
            // main thread runs this.
            mainHandler.post(() -> {
                if (surfaceCallback != null) {
                    surfaceCallback.surfaceCreated(getHolder());
                }
            });
        } else {
            Analytics.logEvent("surface_cr_no_list");

        }
    }

    /**
     * Sets rotation to be used when rendering
     *
     * @param degrees Rotation in degrees
     */
    public void setTextureRotation(float degrees) {
        renderer.rotationAngle = degrees;
        // Re-applies the current transform so the new rotation takes effect.
        renderer.setTransform(renderer.sourceMatrix);

        if (backgroundListener != null) {
            // Assumes the listener is an app.editor.background.BackgroundChangeListener; any other implementation throws
            // ClassCastException. The rotation is rounded, so 89.6 is stored as 90.
            final MediaData media = ((app.editor.background.BackgroundChangeListener) backgroundListener).editor.projectData.getCurrentMedia();
            if (media != null) {
                media.setRotation(Math.round(renderer.rotationAngle));
            }
        }
    }

    /**
     * Current rotation when drawing to surfaceTexture
     *
     * @return Rotation
     */
    public float getTextureRotation() {
        return renderer.rotationAngle;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        renderer.frameSource.setViewSize(width, height);
        // Clip bounds apply only in crop mode; updateClipBounds moves to the main thread when
        // needed.
        if (!renderer.boo) {
            updateClipBounds();
        }

        // Runs on the GL thread, so events are handed to the main thread.
        for (Runnable event : pendingEvents) {
            mainHandler.post(event);
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        renderer.callback = this;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Surface release runs on the renderer's handler. The callback is cleared so the detached
        // view gets no more frames, and onAttachedToWindow sets it again.
        final PreviewRenderer r = renderer;
        r.mainHandler.post(() -> r.releaseSurface());
        renderer.callback = null;
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Applies new color background to scene.
     *
     * @param color    New color
     * @param animated whether to run transition zoom animation
     */
    public void applyColorBackground(int color, boolean animated) {
        // The && short-circuits, so no zoom happens unless animated.
        final boolean didZoom = animated && tryFitBackground();

        final VideoBackground bg = createColorBackground(color);

        if (backgroundListener != null) {
            // A crop matrix is sent only when a zoom happened; otherwise null.
            final float[] transform = didZoom ? renderer.computeCropMatrix() : null;
            ((app.editor.background.BackgroundChangeListener) backgroundListener).onBackgroundChanged(bg, transform);
        }
    }

    /**
     * Create background from color
     *
     * @param color Color to set
     * @return Created background
     */
    public VideoBackground createColorBackground(int color) {
        final VideoBackground background = new VideoBackground(BackgroundT.COLOR, BackgroundT.color(color));
        setupBackgroundData(background);
        requestRender();

        return background;
    }

    /**
     * Internal zoom transition check. If the needed conditions are met performs zooming out animation to prepare for background
     *
     * @return Whether zooming to show full background was performed
     */
    public final boolean tryFitBackground() {

        // Rotated scenes are never zoomed.
        if (renderer.rotationAngle != 0) {
            return false;
        }

        final float viewAspect;
        // Larger over smaller of displayMode and ratio: 1.777 over 1 gives 1.777, and 0.5625 with
        // ratio 1 gives 1 / 0.5625 = 1.777. A displayMode of 0 gives 0.
        if (renderer.fitFactor > ratio || renderer.fitFactor == 0) {
            viewAspect = renderer.fitFactor / ratio;
        } else {
            viewAspect = ratio / renderer.fitFactor;
        }

        if (renderer.currentLayer != null) {
            // Indices 0, 12 and 13 are the x scale and the x/y translation of the column-major
            // matrix. An existing layer is zoomed only if it is scaled at least to viewAspect and
            // not panned. With no layer, the zoom always happens.
            if (!(renderer.sourceMatrix[0] >= viewAspect) || renderer.sourceMatrix[12] != 0 || renderer.sourceMatrix[13] != 0) {
                return false;
            }
        }

        renderer.scale(0.8f);
        return true;
    }

    /**
     * Apply supplied background to scene
     *
     * @param background New background
     * @param animated   Whether to perform transition animation
     */
    public void applyBackground(VideoBackground background, boolean animated) {
        // Unlike applyColorBackground, this tries to fit even when not animated.
        boolean didZoom = tryFitBackground();
        final BaseRenderer layer = renderer.currentLayer;
        // An existing BackgroundRenderer is reused rather than set up again.
        if (layer instanceof BackgroundRenderer) {
            ((BackgroundRenderer) layer).setBackground(background);
        } else {
            setupBackgroundData(background);
        }
        requestRender();

        // The listener is notified only for animated changes or when a zoom happened.
        if ((animated || didZoom) && backgroundListener != null) {
            final float[] transform = didZoom ? renderer.computeCropMatrix() : null;
            ((app.editor.background.BackgroundChangeListener) backgroundListener).onBackgroundChanged(background, transform);
        }
    }

    /**
     * Sets new image background
     *
     * @param path Background to apply
     */
    public void setImageBG(VideoBackground path) {
        boolean didZoomToFit = tryFitBackground();

        setupBackgroundData(path);
        requestRender();

        if (backgroundListener != null) {
            final float[] transform = didZoomToFit ? renderer.computeCropMatrix() : null;
            ((app.editor.background.BackgroundChangeListener) backgroundListener).onBackgroundChanged(path, transform);
        }
    }

    /**
     * Sets display mode of the current image background
     *
     * @param zoomMode Mode to use
     */
    public void setImageBGMode(String zoomMode) {
        final BaseRenderer layer = renderer.currentLayer;
        if (layer instanceof BackgroundRenderer) {
            BackgroundLayer backgroundEditor = ((BackgroundRenderer) layer).layer;
            if (backgroundEditor != null) {
                backgroundEditor.setMode(zoomMode);
            }
            queueEvent(() -> {
                // Reads currentLayer when the GL thread runs this, not when it was queued.
                renderer.currentLayer.prepare();
            });
            requestRender();
        }
    }

    /**
     * Sets gradient background
     *
     * @param colors Gradient description
     */
    public void setGradient(String colors) {
        final boolean didZoomToFit = tryFitBackground();

        final VideoBackground bg = new VideoBackground(BackgroundT.GRAD_BITMAP, colors);
        setupBackgroundData(bg);
        requestRender();

        if (backgroundListener != null) {
            final float[] matrix = didZoomToFit ? renderer.computeCropMatrix() : null;
            ((app.editor.background.BackgroundChangeListener) backgroundListener).onBackgroundChanged(bg, matrix);
        }
    }


    /**
     * Captures screenshot of surfaceTexture
     *
     * @param useScene Whether to capture background and video to final bitmap or only video
     * @param consumer Consumer with bitmap created from supplied surfaceTexture image
     */
    public void captureBitmap(boolean useScene, ValueCallback<Bitmap> consumer) {
        // Runs as the renderer's pending task on the GL thread, so glReadPixels reads that
        // context's framebuffer. glFinish waits for drawing to finish first.
        Runnable runnable = () -> {
            try {
                int[] size = getSurfaceSize();
                int surfaceHeight = size[1], sceneHeight, surfaceWidth = size[0], sceneWidth;

                Bitmap bitmap;
                if (useScene) {
                    Rect rect = getSceneRect();
                    sceneHeight = rect.height();
                    sceneWidth = rect.width();

                    GLES20.glFinish();
                    // The scene is centred in the surface: a 1080x1920 surface with a 1080x1080
                    // scene gives startX 0 and startY 420.
                    final int startX = (surfaceWidth - sceneWidth) / 2, startY = (surfaceHeight - sceneHeight) / 2;

                    int size1 = sceneWidth * sceneHeight;
                    // Four bytes per RGBA pixel. ARGB_8888 stores bytes in RGBA order, so the
                    // buffer copies directly.
                    ByteBuffer buf = ByteBuffer.allocateDirect(size1 * 4);
                    buf.order(ByteOrder.LITTLE_ENDIAN);
                    GLES20.glReadPixels(startX, startY, sceneWidth, sceneHeight,
                            GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);

                    // GL rows start at the bottom, Bitmap rows at the top.
                    GlUtils.flipPixelRows(buf, sceneWidth, sceneHeight);

                    bitmap = Bitmap.createBitmap(sceneWidth, sceneHeight, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(buf);
                } else {
                    GLES20.glFinish();
                    int size1 = surfaceWidth * surfaceHeight;
                    ByteBuffer buf = ByteBuffer.allocateDirect(size1 * 4);
                    buf.order(ByteOrder.LITTLE_ENDIAN);
                    GLES20.glReadPixels(0, 0, surfaceWidth, surfaceHeight,
                            GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
                    GlUtils.flipPixelRows(buf, surfaceWidth, surfaceHeight);

                    bitmap = Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(buf);
                }

                Bitmap finalBitmap = bitmap;
                mainHandler.post(() -> consumer.onValue(finalBitmap));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        };

        // Only one pending task is held, so a second capture before the next frame replaces this
        // one.
        renderer.pendingTask = runnable;
        requestRender();
    }

    /**
     * Sets transform matrix for current background/video.
     *
     * @param transform Matrix to use
     */
    public void setTransformMatrix(float[] transform) {
        final PreviewRenderer r = renderer;
        // The caller's array is cloned and left unmodified.
        float[] matrix = transform.clone();
        RectF cropRect = r.cropRect;
        if (cropRect != null) {
            // Translation is given in full-rect units, rescale it to the crop rect
            matrix[12] = cropRect.width() / r.fullRect.width() * matrix[12];
            matrix[13] = r.cropRect.height() / r.fullRect.height() * matrix[13];
        }
        r.setTransform(matrix);
    }

    /**
     * Changes current scale. If no background is currently applied create new color one
     *
     * @param zoom Scale value
     */
    public void setZoom(float zoom) {
        VideoBackground created = null;
        // Zooming needs a layer, so a default color background is created first. created stays
        // null when a layer already exists.
        if (renderer.currentLayer == null) {
            created = createColorBackground(Color.parseColor("#2A282B"));
        }

        renderer.scale(zoom);
        requestRender();
        if (backgroundListener != null) {
            final float[] transform = renderer.computeCropMatrix();
            ((app.editor.background.BackgroundChangeListener) backgroundListener).onBackgroundChanged(created, transform);
        }
    }

    /**
     * Enables no crop mode, without any clipping
     *
     * @param scaled Whether to use scaled output
     */
    public void setPreviewMode(boolean scaled) {
        final PreviewRenderer r = renderer;
        // Does nothing when the mode is unchanged.
        if (r.boo == scaled) {
            return;
        }
        r.boo = scaled;

        float[] matrix;
        if (scaled) {
            // The shared matrix is used directly only when unscaled, and is cloned before scaleM
            // so it stays unmodified.
            if (PreviewRenderer.defaultZoom == 1.0F) {
                matrix = Egloo.IDENTITY_MATRIX;
            } else {
                matrix = Egloo.IDENTITY_MATRIX.clone();
                float scale = PreviewRenderer.defaultZoom;
                Matrix.scaleM(matrix, 0, scale, scale, 1.0F);
            }
        } else if (r.frameReady) {
            matrix = r.secondaryMatrix;
        } else {
            matrix = r.baseMatrix;
        }
        r.outputMatrix = matrix;
        // The cropped viewport is used only when crop is enabled and a crop is applied.
        r.drawable = r.boo || !r.frameReady ? r.displayTransform : r.cropTransform;
        // The static previewScale is reset, so it affects only one switch into scaled mode.
        PreviewRenderer.defaultZoom = 1.0F;
        requestRender();

        if (scaled) {
            setClipBounds(null);
        } else {
            updateClipBounds();
        }
    }

    /**
     * Returns pixel rectangle of scene
     *
     * @return Pixel rectangle of scene metrics
     */
    public Rect getSceneRect() {
        return renderer.getVisiblePixels();
    }

    /**
     * Clears current background.
     */
    public void clearBackground() {
        if (renderer.currentLayer == null) {
            return;
        }

        // Restores ratio from the renderer before the layer is removed.
        setRatio(renderer.fitFactor);
        final VideoGlRenderer r = renderer;
        final BaseRenderer layer = r.currentLayer;
        if (layer == r.currentLayer) {
            r.setCrop(null, 0.0F);
            r.setTransform(Egloo.IDENTITY_MATRIX.clone());
            r.currentLayer = null;
        }
        renderer.setRotation(0.0F);
        setClipBounds(null);
        requestRender();

        if (backgroundListener != null) {

            // The listener receives DEFAULT_BACKGROUND, not null.
            final VideoBackground backgroundItem = BackgroundHolder.defaultBackground;
            final float[] transform = renderer.computeCropMatrix();
            ((app.editor.background.BackgroundChangeListener) backgroundListener).onBackgroundChanged(backgroundItem, transform);
        }
    }

    /**
     * Sets listener to track background related events
     *
     * @param listener Listener or null
     */
    public void setBackgroundChangeListener(BackgroundChangeListener listener) {
        backgroundListener = listener;
    }

    /**
     * Whether the surface holder currently has a valid surface
     *
     * @return State of surface validity
     */
    public boolean isSurfaceValid() {
        return getHolder() != null && getHolder().getSurface() != null && getHolder().getSurface().isValid();
    }

    /**
     * Whether surface view was created and has valid surfaceTexture
     *
     * @return Valid surface state
     */
    public boolean isRenderReady() {
        return renderer.hasSize();
    }

    /**
     * Size of currently drawn scene
     *
     * @return Size in px
     */
    public int[] getSurfaceSize() {
        // Reads 0x0 after releaseResources.
        return new int[]{renderer.viewWidth, renderer.viewHeight};
    }

    /**
     * Updates viewport clip rect to currently set crop rect. If scene has no crop rect applied, resets to nothing
     */
    public final void updateClipBounds() {
        // Without a layer, existing clip bounds are left unchanged.
        if (renderer.currentLayer == null) {
            return;
        }

        // setClipBounds must run on the main thread. Calls from the GL thread, such as
        // onSurfaceChanged, are posted, and the rect is read when the post runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            setClipBounds(getSceneRect());
        } else {
            mainHandler.post(() -> setClipBounds(getSceneRect()));
        }
    }

    /**
     * Sets ratio, should be called before using any of setup background variants
     *
     * @param ratio Ratio to use
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    /**
     * Sets background edit mode
     *
     * @param ready Edit mode state
     */
    public void setBackgroundEditMode(boolean ready) {
        renderer.ready = ready;
        final BaseRenderer layer = renderer.currentLayer;
        if (layer instanceof BackgroundRenderer) {
            ((BackgroundRenderer) layer).setReversed(ready);
        }
    }

    /**
     * Turns scale mode on/off
     *
     * @param scaled state of scale mode
     */
    public void setBackgroundScaleMode(boolean scaled) {
        backgroundScaleMode = scaled;
    }

    public void setCustomProgramMode(boolean enabled) {
        renderer.enabled = enabled;
        requestRender();
    }

    /**
     * Sets whether the frame source is an image
     *
     * @param isImage Frame is image
     */
    public void setIsImage(boolean isImage) {
        renderer.overlayEnabled = isImage;
    }

    public void setFitMode(boolean fit) {
        renderer.applyFitMode(fit);
        requestRender();
        if (renderer.currentLayer != null && backgroundListener != null) {
            final float[] transform = renderer.computeCropMatrix();
            ((app.editor.background.BackgroundChangeListener) backgroundListener).onBackgroundChanged(null, transform);
        }
    }

    public void setupBackgroundData(VideoBackground background) {
        final VideoGlRenderer r = renderer;
        // Fits ratio inside fullRect; the pixel size of that rect sizes the gradient bitmap.
        final RectF viewFit = AspectUtils.fitRectToAspect(ratio, r.fullRect, r.getAspect());
        final Rect intRect = renderer.toPixelRect(viewFit);

        BackgroundT type = background.getType();
        String info = background.getInfo();
        BaseRenderer contextRenderer;
        if (type == BackgroundT.COLOR) {
            if (r.contextRenderer == null) {
                r.contextRenderer = new ContextRenderer();
            }
            ContextRenderer colorRenderer = r.contextRenderer;
            // info must be a decimal int as written by BackgroundT.color; parseInt throws
            // NumberFormatException otherwise.
            int color = colorRenderer.channel = Integer.parseInt(info);
            GlFlatProgram program = colorRenderer.pipeline;
            if (program != null) {
                program.setColor(color);
            }
            contextRenderer = r.contextRenderer;
        } else if (type == BackgroundT.GRAD_BITMAP) {
            if (r.bitmapRenderer == null) {
                r.bitmapRenderer = new BitmapRenderer();
            }
            // The gradient bitmap is rebuilt only when the info string changes.
            if (!info.equals(r.bitmapRenderer.label)) {
                Bitmap bitmap = ImageUtils.loadCropImageOfSize(info, intRect.width(), intRect.height());
                BitmapRenderer gradientRenderer = r.bitmapRenderer;
                gradientRenderer.bitmap = bitmap;
                gradientRenderer.label = info;
            }
            contextRenderer = r.bitmapRenderer;
        } else if (type != BackgroundT.IMAGE_BITMAP && type != BackgroundT.SELF) {
            // Unknown types are recorded rather than thrown, and the current layer becomes null.
            String message = "Unknown type: " + type + " " + info;
            FirebaseCrashlytics.getInstance().recordException(new IllegalStateException(message));
            contextRenderer = null;
        } else {
            if (r.backgroundRenderer == null) {
                r.backgroundRenderer = new BackgroundRenderer(r);
            }
            // IMAGE_BITMAP and SELF share one renderer, whose reversed flag follows the edit-mode
            // flag.
            r.backgroundRenderer.setReversed(r.ready);
            r.backgroundRenderer.setBackground(background);
            contextRenderer = r.backgroundRenderer;
        }

        float ratio = this.ratio;

        renderer.currentLayer = contextRenderer;
        renderer.setAspectRatio(ratio);
        updateClipBounds();

        final String defaultString = MediaUtils.s;
        final BaseRenderer preparedRenderer = contextRenderer;
        // prepare runs on the GL thread. Failures are recorded with the surface state, and the
        // original stack trace is kept.
        queueEvent(() -> {
            try {
                preparedRenderer.prepare();
            } catch (RuntimeException e) {
                RuntimeException exception = new RuntimeException("setupBg " + defaultString + " "
                        + describeState() + " " + e.getMessage());
                exception.setStackTrace(e.getStackTrace());
                FirebaseCrashlytics.getInstance().recordException(exception);
            }
        });
    }

    /**
     * Generates status string
     *
     * @return Dump of VideoGlSurfaceView state
     */
    public final String describeState() {
        return new StringBuilder().append("valid:").append(isSurfaceValid())
                .append(" attached:").append(isAttachedToWindow())
                .append(" destroyed:").append(destroyed)
                .toString();
    }

    /**
     * Whether there is a background already used or not
     *
     * @return Whether is in background mode
     */
    public boolean hasBackground() {
        return renderer.currentLayer != null;
    }

    /**
     * Rectangle of where scene is drawn on opengl surface
     *
     * @return Pixel rectangle of where scene is drawn
     */
    public RectF getVideoPixelRect() {
        return renderer.getDisplayRect();
    }

    @Override
    public void queueEvent(Runnable runnable) {
        // The event is still queued after destroy; it is only logged.
        if (destroyed) {
            Analytics.logEvent("queueEventBad");
        }
        if (isRenderReady()) {
            queueRetries = 0;
            super.queueEvent(runnable);
        } else {
            // Retry later until the renderer has a surface size, give up after 10 attempts
            int retries = queueRetries;
            if (retries == 10) {
                queueRetries = 0;
                FirebaseCrashlytics.getInstance().recordException(new IllegalStateException(
                        "Infinite queueEvent: " + describeState() + " runnable: " + runnable.toString()
                                + ", Destroy called " + renderer.paused));
                return;
            }
            retries++;
            queueRetries = retries;
            mainHandler.postDelayed(() -> queueEvent(runnable), 20L);
        }
    }

    /**
     * Manual trigger to render to texture. Skipped while a render is pending.
     */
    @Override
    public void requestRender() {
        if (!renderPending) {
            super.requestRender();
        }
    }

    /**
     * Releases all created Surfaces
     */
    public void releaseResources() {
        renderer.paused = true;
        // super.queueEvent skips the readiness retry, so release is queued even when the size is
        // already zero.
        super.queueEvent(() -> {
            final VideoGlRenderer r = renderer;
            // A zero size makes hasSize false, so later queueEvent calls retry and then give up.
            r.viewHeight = 0;
            r.viewWidth = 0;
            GlTextureProgram outputProgram = r.frameRenderer;
            if (outputProgram != null) {
                outputProgram.release();
                r.frameRenderer = null;
            }
            TextureHolder filterRenderer = r.filterChain;
            if (filterRenderer != null) {
                filterRenderer.options.onDestroy();
                r.filterChain = null;
            }
            SurfaceTexture surfaceTexture = r.surfaceTexture;
            if (surfaceTexture != null) {
                surfaceTexture.setOnFrameAvailableListener(null);
            }
            r.mainHandler.post(() -> r.releaseSurface());
            r.currentLayer = null;
            ContextRenderer colorRenderer = r.contextRenderer;
            if (colorRenderer != null) {
                GlProgram program = colorRenderer.pipeline;
                if (program != null) {
                    program.release();
                    colorRenderer.pipeline = null;
                }
                r.contextRenderer = null;
            }
            BitmapRenderer gradientRenderer = r.bitmapRenderer;
            if (gradientRenderer != null) {
                GlTextureProgram program = gradientRenderer.program;
                if (program != null) {
                    program.release();
                    gradientRenderer.program = null;
                    gradientRenderer.texture = null;
                }
                r.bitmapRenderer = null;
            }
            BackgroundRenderer backgroundRenderer = r.backgroundRenderer;
            if (backgroundRenderer != null) {
                // -1 marks no texture; the effect and texture are released only otherwise.
                if (backgroundRenderer.program != -1) {
                    backgroundRenderer.shader.onDestroy();
                    backgroundRenderer.releaseResources();
                }
                r.backgroundRenderer = null;
            }
            r.frameSource.release();
            // A NullPlayer makes the transition methods return early.
            r.frameSource = new NullPlayer();
        });

        destroyed = true;
        // Drops queued retries and posted surface events; the release runnable is already on the
        // GL queue.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Applies tune values to the filter chain or removes them
     *
     * @param data Values to apply, or null to remove
     */
    public void setFilterProperties(TuneValues data) {
        final PreviewRenderer r = renderer;
        // At most one TuneFilter is kept. A non-null value updates the first one found or adds
        // one; null removes the first one. filterRenderer must exist, and releaseResources sets it
        // to null.
        if (data != null) {
            TextureHolder filterRenderer = r.filterChain;
            Iterator<ShaderEffect> iterator = filterRenderer.options.filters.iterator();
            while (iterator.hasNext()) {
                ShaderEffect effect = iterator.next();
                if (effect instanceof TuneFilter) {
                    ((TuneFilter) effect).values = data;
                    return;
                }
            }
            filterRenderer.options.setFilter(new TuneFilter(data), false, null);
            return;
        }
        Iterator<ShaderEffect> iterator = r.filterChain.options.filters.iterator();
        while (iterator.hasNext()) {
            if (iterator.next() instanceof TuneFilter) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Applies in or out transition animation
     *
     * @param transition Transition program
     * @param animate    Whether to use animation to transition against current or not
     */
    public void applyTransition(TransitionProgram transition, boolean animate) {

        Player player = renderer.frameSource;
        // NullPlayer means no source. Any other player is assumed to be a TransitionPlayer, and a
        // different type throws ClassCastException.
        if (player instanceof NullPlayer) {
            return;
        }

        TransitionPlayer tpEngine = (TransitionPlayer) player;
        tpEngine.queueProgram(transition);

        queueEvent(() -> {
            // Slots are prepared only if the surface is still valid and attached when the GL
            // thread runs this.
            if (isSurfaceValid() && isAttachedToWindow()) {
                ((TransitionPlayer) renderer.frameSource).prepareSlots();
            }
        });

        if (animate) {
            requestRender();
        }
    }

    /**
     * Releases current transition from being shown. Should be called on transition stop edit mode
     *
     * @param o Object to check if should release
     */
    public void releaseTransitionFor(Object o) {
        Player player = renderer.frameSource;
        if (player instanceof NullPlayer) {
            return;
        }
        TransitionPlayer transition = (TransitionPlayer) player;

        // null releases unconditionally.
        if (o == null || o == transition.item) {
            transition.renderer.release();
        }
    }

    public void setRotation(int rotation) {
        renderer.setRotation(rotation);
    }

    /**
     * Sets whether rendering in edit mode for transition
     *
     * @param enabled Edit mode
     */
    public void setTransitionEditMode(boolean enabled) {
        transitionEditMode = enabled;
    }

    /**
     * Gets seek able transition engine associated with GlSurface
     *
     * @return Seek able engine
     */
    public Player getTransitionEngine() {
        return renderer.frameSource;
    }

    /**
     * Sets transition original state
     *
     * @param redraw Whether also render
     */
    public void setTransitionDone(boolean redraw) {
        Player player = renderer.frameSource;
        if (player instanceof NullPlayer) {
            return;
        }

        TransitionPlayer transition = (TransitionPlayer) player;

        transition.idle = true;
        // Marks the player idle with progress -1; rendering happens only when redraw is set.
        transition.progress = -1.0F;

        if (redraw) {
            requestRender();
        }
    }

    /**
     * Moves the output surface from the previous video component to the given one
     *
     * @param listener Video component to render into, or null
     */
    public void setVideoComponent(ExoPlayer.VideoComponent listener) {
        final PreviewRenderer r = renderer;

        // Passing the same listener again does nothing. The old listener is called before the new
        // one, and each only while a surface exists.
        if (listener != r.surfaceListener) {
            if (r.surfaceListener != null && r.surface != null) {
                r.surfaceListener.clearVideoSurface(r.surface);
            }

            r.surfaceListener = listener;

            if (listener != null && r.surface != null) {
                listener.setVideoSurface(r.surface);
            }
        }
    }

    /**
     * Implementations are cast to app.editor.background.BackgroundChangeListener wherever they
     * are notified, so a listener must be that class.
     */
    public interface BackgroundChangeListener {
        void onBackgroundChanged(VideoBackground background, float[] transform);
    }

    public interface RunnableConsumer {
        void accept(Runnable runnable);
    }
}
