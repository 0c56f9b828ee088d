package render.player;

import app.effect.Size2;
import app.gl.buffer.Framebuffer;
import app.gl.buffer.Texture;

/**
 * One render target. allocated means the framebuffer and texture exist; dirty forces them to be
 * rebuilt.
 */
public class SlotState {
    public boolean allocated = false;
    public boolean dirty = false;
    public Size2 size = null;
    public Framebuffer framebuffer = null;
    public Texture texture = null;

}
