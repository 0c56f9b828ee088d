package app.background.render;

import android.os.Looper;

import app.gl.frame.QuadRenderer;
import app.gl.renderer.Pipeline;

public class ContextRenderer extends BaseRenderer {
    public int channel;
    public Pipeline pipeline;

    @Override
    public void prepare() {
        super.prepare();
        if (pipeline == null) {
            pipeline = new Pipeline();
        }
        // channel is reapplied on every prepare, so a change takes effect at the next prepare.
        pipeline.setChannel(channel);
    }

    @Override
    public void draw(boolean reverse) {
        // Same thread check as BaseRenderer.prepare, since draws issue GL calls.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("Make gl calls on a thread with gl context");
        }
        synchronized (state) {
            if (pipeline != null) {
                QuadRenderer quad = reverse ? defaultState : state;
                pipeline.draw(quad, quad.matrix);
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
