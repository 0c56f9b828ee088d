/*
 * Bookkeeping for one TransitionPlayer slot: allocated means texture and framebuffer exist, dirty
 * forces reallocation at size.
 */
package render.player;

import app.effect.Size;
import com.otaliastudios.opengl.texture.GlFramebuffer;
import com.otaliastudios.opengl.texture.GlTexture;

public class SlotState {
    public boolean allocated = false;
    public boolean dirty = false;
    public Size size = null;
    public GlFramebuffer framebuffer = null;
    public GlTexture texture = null;

}
