package app.encoder.surface;

import android.opengl.EGL14;
import android.view.Surface;

import com.otaliastudios.opengl.core.EglCore;
import com.otaliastudios.opengl.surface.EglWindowSurface;

/**
 * The encoder's input surface as the current EGL target: frames drawn with GL after the
 * constructor go to the encoder, and setTimestamp sends each one with its time.
 */
public class EncoderInputSurface {

    public EglCore eglCore;
    public EglWindowSurface eglSurface;

    /**
     * releaseSurface: whether release() also releases the given Surface.
     */
    public EncoderInputSurface(Surface surface, boolean releaseSurface) {
        eglCore = new EglCore(EGL14.EGL_NO_CONTEXT, EglCore.FLAG_RECORDABLE);
        eglSurface = new EglWindowSurface(eglCore, surface, releaseSurface);
        eglSurface.makeCurrent();
    }

    /**
     * Sends the frame drawn so far to the encoder with this time (microseconds).
     */
    public void setTimestamp(long timeUs) {
        eglSurface.setPresentationTime(timeUs * 1000L);
        eglSurface.swapBuffers();
    }

    public void release() {
        if (eglSurface != null) {
            eglSurface.release();
            eglSurface = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
    }
}
