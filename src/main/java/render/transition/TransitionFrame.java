package render.transition;

import com.otaliastudios.opengl.texture.GlTexture;
import com.otaliastudios.opengl.draw.GlDrawable;

/**
 * Immutable triple of a texture, a GlDrawable and a progress value.
 */
public class TransitionFrame {
    public final GlTexture texture;
    public final GlDrawable size;
    public final float progress;

    public TransitionFrame(GlTexture texture, GlDrawable size, float progress) {
        this.texture = texture;
        this.size = size;
        this.progress = progress;
    }
}
