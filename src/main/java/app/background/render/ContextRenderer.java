/*
 * Fills the display quad with the flat color held in channel, using a GlFlatProgram created on the
 * first prepare. The color is applied during prepare, so a changed channel shows only after
 * prepare runs again.
 */
package app.background.render;

import android.os.Looper;

import com.otaliastudios.opengl.draw.GlRect;
import com.otaliastudios.opengl.program.GlFlatProgram;

public class ContextRenderer extends BaseRenderer {
    public int channel;
    public GlFlatProgram pipeline;

    @Override
    public void prepare() {
        super.prepare();
        if (pipeline == null) {
            pipeline = new GlFlatProgram();
        }
        pipeline.setColor(channel);
    }

    @Override
    public void draw(boolean reverse) {
        // Unlike the other renderers, draw itself also rejects the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("Make gl calls on a thread with gl context");
        }
        synchronized (state) {
            if (pipeline != null) {
                GlRect quad = reverse ? defaultState : state;
                pipeline.draw(quad, quad.getModelMatrix());
            }
        }
    }

    @Override
    public void release() {
        if (pipeline != null) {
            pipeline.release();
            pipeline = null;
        }
    }
}
