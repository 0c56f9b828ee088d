package render.layer;

import android.graphics.SurfaceTexture;

import app.gl.filter.QuadRenderer;

/**
 * Called with the renderer, surface texture and texture id whenever a new frame arrives.
 */
public interface FrameListener {
    void onFrameAvailable(QuadRenderer renderer, SurfaceTexture surfaceTexture, int textureId);
}
