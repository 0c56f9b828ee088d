/*
 * Draws a RenderSource into a framebuffer; setSize and markDirty let an implementation hold
 * redraws until its next draw.
 */
package render.player;

import app.effect.Size;
import com.otaliastudios.opengl.texture.GlFramebuffer;
import render.layer.RenderSource;

public interface Renderer {
    void release();

    void setSize(Size size);

    void draw(GlFramebuffer framebuffer, RenderSource item);

    void markDirty();
}
