package render.transition;

import app.gl.buffer.Texture;
import app.gl.filter.FrameFilter;

/**
 * Immutable triple of a texture, a FrameFilter and a progress value.
 */
public class TransitionFrame {
    public final Texture texture;
    public final FrameFilter size;
    public final float progress;

    public TransitionFrame(Texture texture, FrameFilter size, float progress) {
        this.texture = texture;
        this.size = size;
        this.progress = progress;
    }
}
