package app.render;

import android.graphics.SurfaceTexture;

import com.otaliastudios.opengl.draw.GlRect;
import render.layer.FrameListener;

/**
 * 空白帧处理器 FrameHandler 实现，用于背景图片尺寸无效时。
 * <p>
 * FrameHandler implementation for empty frames, used when the background image has invalid dimensions.
 *
 * @see EmptyFrameHandler 空帧处理器 / Empty frame handler
 * @see ImageOverlay 图片覆盖层 / Image overlay
 */
public final class BlankFrameHandler implements FrameListener {
    /**
     * 单例实例。
     * <p>
     * Singleton instance.
     */
    public static final BlankFrameHandler INSTANCE = new BlankFrameHandler();

    private BlankFrameHandler() {
    }


    /**
     * Draws nothing; VideoFilterRenderer picks it when the background image's fitted size is not
     * positive, so no texture was made.
     */
    @Override
    public final void onFrameAvailable(GlRect drawable, SurfaceTexture surfaceTexture, int textureId) {

    }

}
