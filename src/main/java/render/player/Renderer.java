package render.player;

import app.effect.Size2;
import app.gl.buffer.Framebuffer;
import render.layer.RenderSource;

/**
 * In SurfaceRenderer, draw only repaints after setSize or markDirty.
 */
public interface Renderer {
    void release();

    void setSize(Size2 size);

    void draw(Framebuffer framebuffer, RenderSource item);

    void markDirty();
}
