package render.player;

import app.effect.Size2;
import com.otaliastudios.opengl.texture.GlFramebuffer;
import render.layer.RenderSource;

/**
 * In SurfaceRenderer, draw only repaints after setSize or markDirty.
 */
public interface Renderer {
    void release();

    void setSize(Size2 size);

    void draw(GlFramebuffer framebuffer, RenderSource item);

    void markDirty();
}
