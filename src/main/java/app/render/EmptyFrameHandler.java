package app.render;

import android.graphics.SurfaceTexture;

import com.otaliastudios.opengl.draw.GlRect;
import render.layer.FrameListener;

/**
 * 空实现 FrameHandler，用于未设置背景的情况。
 * <p>
 * Empty FrameHandler implementation for cases where no background is set.
 */
public final class EmptyFrameHandler implements FrameListener {
    /**
     * 单例实例。
     * <p>
     * Singleton instance.
     */
    public static final EmptyFrameHandler INSTANCE = new EmptyFrameHandler();

    /**
     * Private, so INSTANCE is the only instance; the class holds no state.
     */
    private EmptyFrameHandler() {
    }

    /**
     * Draws nothing for any frame; used when the config has no background.
     */
    @Override
    public final void onFrameAvailable(GlRect drawable, SurfaceTexture surfaceTexture, int textureId) {

    }

}
