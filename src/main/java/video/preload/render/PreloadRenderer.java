package video.preload.render;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;

import com.otaliastudios.opengl.core.EglCore;
import com.otaliastudios.opengl.draw.GlRect;
import com.otaliastudios.opengl.program.GlTextureProgram;
import com.otaliastudios.opengl.surface.EglOffscreenSurface;
import com.otaliastudios.opengl.texture.GlFramebuffer;
import com.otaliastudios.opengl.texture.GlTexture;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import video.preload.PreloadRunnable;
import video.preload.VideoPreloader;

/**
 * Takes the preloader player's video output on its own GL thread and turns frames into
 * width x height bitmaps (the video centre-cropped into that size). Each bitmap is handed to the
 * preloader's running task: written as JPEG to the task's cache file, then the task is completed
 * with a {@link PreloadRunnable}.
 * <p>
 * Messages on {@link #handler}: 1 sets up EGL and the input surface, 2 draws a frame (any
 * message object forces a capture even without a new frame), 3 releases the GL objects and ends
 * the thread.
 */
public class PreloadRenderer implements SurfaceTexture.OnFrameAvailableListener, Handler.Callback {
    public static final int MSG_INIT = 1;
    public static final int MSG_DRAW = 2;
    public static final int MSG_RELEASE = 3;

    /** GL objects, created and used on the renderer thread. */
    public static class Resources {
        public EglCore eglCore;
        public EglOffscreenSurface outputSurface;
        public GlTexture videoTexture;
        public GlTexture frameTexture;
        public GlFramebuffer framebuffer;
        public GlTextureProgram program;
        public GlRect rect;
    }

    public final int width;
    public final int height;
    /** Receives the frames; set to null by the preloader when it lets go of this renderer. */
    public volatile VideoPreloader frameSink;
    public final HandlerThread thread;
    public final Handler handler;
    public volatile Resources resources;
    public volatile SurfaceTexture surfaceTexture;
    /** The last frame turned into a bitmap; reused when a capture is forced without a new frame. */
    public volatile Bitmap capturedFrame;
    public volatile boolean captureRequested;
    /** Display aspect ratio of the video; 0 until known. */
    public volatile float aspectRatio;

    public boolean frameAvailable;
    public boolean released;
    /** The task that last got a frame, so one task is never completed twice. */
    public VideoPreloader.PreloadTask deliveredTask;
    public final float[] textureTransform = new float[16];
    public final float[] mvpMatrix = new float[16];

    public PreloadRenderer(int width, int height, VideoPreloader frameSink) {
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
        this.frameSink = frameSink;
        thread = new HandlerThread("PreloadRenderer");
        thread.start();
        handler = new Handler(thread.getLooper(), this);
        handler.sendEmptyMessage(MSG_INIT);
    }

    /** The next draw message produces a capture even if no new frame has arrived. */
    public void captureNextFrame() {
        captureRequested = true;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        // Registered with this thread's handler, so this runs on the renderer thread.
        frameAvailable = true;
        handler.sendEmptyMessage(MSG_DRAW);
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case MSG_INIT:
                    init();
                    return true;
                case MSG_DRAW:
                    drawFrame(msg.obj != null || captureRequested);
                    return true;
                case MSG_RELEASE:
                    releaseGl();
                    thread.quitSafely();
                    return true;
                default:
                    return false;
            }
        } catch (RuntimeException e) {
            // The preloader may tear surfaces down from its own thread while a draw is running;
            // such a draw is simply lost.
            e.printStackTrace();
            return true;
        }
    }

    public void init() {
        Resources r = new Resources();
        r.eglCore = new EglCore();
        r.outputSurface = new EglOffscreenSurface(r.eglCore, width, height);
        r.outputSurface.makeCurrent();
        r.videoTexture = new GlTexture(GLES20.GL_TEXTURE0, GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        r.frameTexture = new GlTexture(GLES20.GL_TEXTURE1, GLES20.GL_TEXTURE_2D, width, height);
        r.framebuffer = new GlFramebuffer();
        r.framebuffer.attach(r.frameTexture);
        r.program = new GlTextureProgram();
        r.program.setTexture(r.videoTexture);
        r.rect = new GlRect();
        resources = r;

        SurfaceTexture texture = new SurfaceTexture(r.videoTexture.getId());
        texture.setOnFrameAvailableListener(this, handler);
        surfaceTexture = texture;
        Surface surface = new Surface(texture);
        VideoPreloader sink = frameSink;
        if (sink != null) {
            sink.handler.post(() -> {
                if (frameSink == sink) {
                    sink.setSurface(surface);
                }
            });
        }
    }

    /**
     * Latches a new frame if there is one and turns it into a bitmap. Without a new frame only a
     * forced capture produces a result: the last captured frame, or else whatever the texture
     * holds.
     */
    public void drawFrame(boolean forced) {
        Resources r = resources;
        SurfaceTexture texture = surfaceTexture;
        if (r == null || texture == null || released) {
            return;
        }
        boolean newFrame = frameAvailable;
        if (newFrame) {
            frameAvailable = false;
            texture.updateTexImage();
        }
        Bitmap frame;
        if (newFrame || forced && capturedFrame == null) {
            frame = renderToBitmap(r, texture);
            capturedFrame = frame;
        } else if (forced) {
            frame = capturedFrame;
        } else {
            return;
        }
        captureRequested = false;
        VideoPreloader sink = frameSink;
        if (sink != null && frame != null) {
            sink.handler.post(() -> deliver(sink, frame));
        }
    }

    /** Draws the current video texture into the framebuffer and reads it back. */
    public Bitmap renderToBitmap(Resources r, SurfaceTexture texture) {
        texture.getTransformMatrix(textureTransform);
        r.framebuffer.bind();
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Centre crop: the side of the video that is relatively longer overflows the output.
        float outputRatio = (float) width / height;
        float videoRatio = aspectRatio > 0 ? aspectRatio : outputRatio;
        float scaleX = 1f;
        float scaleY = 1f;
        if (videoRatio > outputRatio) {
            scaleX = videoRatio / outputRatio;
        } else {
            scaleY = outputRatio / videoRatio;
        }
        Matrix.setIdentityM(mvpMatrix, 0);
        // glReadPixels returns the bottom row first, so the frame is drawn upside down to come
        // out upright in the bitmap.
        Matrix.scaleM(mvpMatrix, 0, scaleX, -scaleY, 1f);
        r.program.setTextureTransform(textureTransform);
        r.program.draw(r.rect, mvpMatrix);

        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        r.framebuffer.unbind();
        pixels.rewind();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixels);
        return bitmap;
    }

    /**
     * Runs on the preloader's thread: writes the frame to the running task's cache file and
     * completes the task. A task gets at most one frame.
     */
    public void deliver(VideoPreloader sink, Bitmap frame) {
        if (frameSink != sink) {
            return;
        }
        VideoPreloader.PreloadTask task = sink.current;
        if (task == null || task == deliveredTask) {
            return;
        }
        deliveredTask = task;
        File file = sink.diskCache.fileFor(task.url, task.positionMs);
        if (file != null && !frame.isRecycled()) {
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                if (!frame.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    throw new IOException("JPEG compression failed");
                }
            } catch (IOException e) {
                e.printStackTrace();
                file.delete();
            }
        }
        new PreloadRunnable(sink).run();
    }

    public void releaseGl() {
        Resources r = resources;
        if (r == null || released) {
            return;
        }
        // resources stays set: the preloader may still read it while letting go of this renderer.
        released = true;
        SurfaceTexture texture = surfaceTexture;
        if (texture != null) {
            texture.release();
        }
        r.program.release();
        r.rect.release();
        r.videoTexture.release();
        r.frameTexture.release();
        r.framebuffer.release();
        r.outputSurface.release();
        r.eglCore.release();
    }
}
