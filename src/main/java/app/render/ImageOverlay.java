package app.render;

import com.otaliastudios.opengl.draw.GlRect;
import com.otaliastudios.opengl.program.GlFlatProgram;

/**
 * 通过 GlFlatProgram 以单色填充四边形的覆盖层，程序按需延迟创建。
 * <p>
 * Overlay that fills the quad with one colour through a GlFlatProgram, created lazily on first draw.
 *
 * @see Overlay 覆盖层基类 / Overlay base class
 */
public class ImageOverlay extends Overlay {
    public int imageResId;
    public GlFlatProgram filter;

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
    public void draw(GlRect qd) {
        // Created on first draw, on the drawing thread; release() nulls it so the next draw builds
        // a fresh one.
        if (filter == null) {
            filter = new GlFlatProgram();
            filter.setColor(imageResId);
        }
        // Drawn with the quad's own model matrix.
        filter.draw(qd, qd.getModelMatrix());
    }
}
