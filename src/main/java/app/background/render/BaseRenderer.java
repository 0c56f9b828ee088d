/*
 * Holds state shared by renderers: one full-screen quad for all, plus each renderer's own quad,
 * guarded by its own lock, and an aspect ratio. prepare must run off the main thread, where the GL
 * context lives, and drawFrame falls back to draw.
 */
package app.background.render;

import android.graphics.RectF;
import android.os.Looper;

import app.effect.Size;
import com.otaliastudios.opengl.draw.GlRect;

public abstract class BaseRenderer {
    public static final GlRect defaultState = new GlRect();

    public final GlRect state = new GlRect();

    public float ratio;

    public String label;

    static {
        // Left -1, top 1, right 1, bottom -1 spans all of normalized device coordinates.
        defaultState.setRect(new RectF(-1, 1, 1, -1));
    }

    public void prepare() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("Make gl calls on a thread with gl context");
        }
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setDisplayRect(RectF rectF) {
        synchronized (state) {
            state.getBounds(rectF);
        }
    }


    public void setTextureRect(RectF rectF) {
        synchronized (state) {
            state.setRect(rectF);
        }
    }

    public abstract void draw(boolean reverse);

    public void drawFrame(boolean reverse, int frame, Size size2) {
        draw(reverse);
    }

    public abstract void release();
}
