package app.render;

import com.otaliastudios.opengl.draw.GlRect;

/**
 * 覆盖层抽象基类，支持背景覆盖层的渲染。
 * <p>
 * Abstract base class for overlays, supporting rendering of background overlays.
 *
 * @see ImageOverlay 图片覆盖层 / Image overlay
 */
public abstract class Overlay {
    /**
     * 绘制覆盖层。
     *
     * @param qr 四边形渲染器 / Quad renderer
     */
    public abstract void draw(GlRect qr);

    /**
     * 释放覆盖层资源。
     * <p>
     * Releases overlay resources.
     */
    public abstract void release();

}
