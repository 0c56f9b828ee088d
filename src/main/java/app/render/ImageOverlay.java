package app.render;

import app.gl.draw.QuadRenderer;
import app.gl.shader.ImageFilter;

/**
 * 通过 ImageFilter 绘制四边形纹理的覆盖层，滤镜按需延迟创建。
 * <p>
 * Overlay that draws the quad's texture through an ImageFilter, created lazily on first draw.
 *
 * @see Overlay 覆盖层基类 / Overlay base class
 */
public class ImageOverlay extends Overlay {
    public int imageResId;
    public ImageFilter filter;

    public ImageOverlay(int resId) {
        imageResId = resId;
    }

    @Override
    public void release() {
        if (filter != null) {
            filter.release();
            filter = null;
        }
    }

    @Override
    public void draw(QuadRenderer qd) {
        // Created on first draw, on the drawing thread; release() nulls it so the next draw builds
        // a fresh one.
        if (filter == null) {
            filter = new ImageFilter();
            filter.setLevel(imageResId);
        }
        // Samples the quad's own texture id.
        filter.drawTexture(qd, qd.textureId);
    }
}
