/*
 * Callback receiving a GlRect, a SurfaceTexture and a texture id when a frame is available.
 */
package render.layer;

import android.graphics.SurfaceTexture;

import com.otaliastudios.opengl.draw.GlRect;

public interface FrameListener {
    void onFrameAvailable(GlRect renderer, SurfaceTexture surfaceTexture, int textureId);
}
