package app.encoder.surface;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.otaliastudios.opengl.draw.GlRect;
import com.otaliastudios.opengl.program.GlTextureProgram;
import com.otaliastudios.opengl.texture.GlTexture;

import app.render.VideoFilterRenderer;
import app.render.VideoRenderer;
import render.player.Player;
import render.transition.TransitionSet;

/**
 * A Surface whose frames land in a GL texture. Frames drawn into surface (by a canvas or a
 * decoder) are drawn by setTimestamp onto the current EGL target, e.g. the encoder input surface.
 * Needs a current EGL context when built.
 */
public class PreviewSurface {

    /**
     * Longest wait for a frame posted to surface.
     */
    public static final long FRAME_TIMEOUT_MS = 10_000;

    public final VideoRenderer renderer;
    public final Player player;
    public final GlTexture texture;
    public final SurfaceTexture surfaceTexture;
    public final Surface surface;
    public final GlTextureProgram program;
    public final GlRect drawable = new GlRect();
    public final float[] textureMatrix = new float[16];
    public final Object frameLock = new Object();
    public boolean frameAvailable;
    public TransitionSet transition;

    public PreviewSurface(VideoRenderer renderer, Player player) {
        this.renderer = renderer;
        this.player = player;
        texture = new GlTexture(GLES20.GL_TEXTURE0, GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        program = new GlTextureProgram();
        program.setTexture(texture);
        surfaceTexture = new SurfaceTexture(texture.getId());
        surfaceTexture.setOnFrameAvailableListener(st -> {
            synchronized (frameLock) {
                frameAvailable = true;
                frameLock.notifyAll();
            }
        });
        surface = new Surface(surfaceTexture);
    }

    public void setTransition(TransitionSet transition) {
        this.transition = transition;
    }

    /**
     * Waits for the frame posted to surface and draws it, turned by the renderer's rotation, onto
     * the current EGL target. The time (microseconds) is the frame's presentation time.
     */
    public void setTimestamp(long timeUs) {
        synchronized (frameLock) {
            long deadline = System.currentTimeMillis() + FRAME_TIMEOUT_MS;
            while (!frameAvailable) {
                long wait = deadline - System.currentTimeMillis();
                if (wait <= 0) {
                    throw new RuntimeException("No frame at " + timeUs + " us");
                }
                try {
                    frameLock.wait(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new RuntimeException(e);
                }
            }
            frameAvailable = false;
        }
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(textureMatrix);
        if (renderer instanceof VideoFilterRenderer) {
            ((VideoFilterRenderer) renderer).applyRotation(textureMatrix);
        }
        program.setTextureTransform(textureMatrix);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        program.draw(drawable);
    }

    public void release() {
        program.release();
        texture.release();
        surface.release();
        surfaceTexture.release();
    }
}
