/*
 * A Renderer that draws through an ImageRenderer whose images come from ThumbnailCache by path. It
 * draws only once after each setSize or markDirty and leaves the target untouched on other frames.
 */
package app;

import android.opengl.GLES20;

import com.otaliastudios.opengl.texture.GlFramebuffer;
import app.callback.GlUtil;
import app.effect.Size;
import render.layer.RenderSource;
import render.player.Renderer;
import render.player.ImageRenderer;

public class GlRenderer implements Renderer {
    public ImageRenderer renderer;
    public Size config;
    public boolean needsInit;

    public GlRenderer() {
        renderer = new ImageRenderer(path -> ThumbnailCache.getInstance().getThumbnail(path));
    }

    @Override
    public void release() {
        renderer.release();
    }

    @Override
    public void setSize(Size size) {
        config = size;
        needsInit = true;
        renderer.size = size;
    }

    // Redraws only after a size change or when marked dirty.
    @Override
    public void draw(GlFramebuffer target, RenderSource src) {
        // Nothing is drawn before the first setSize.
        if (config == null) {
            return;
        }

        if (needsInit) {
            needsInit = false;

            target.bind();
            GlUtil.checkError("bind1 fail");
            // The target is cleared to fully transparent before the image is drawn.
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            renderer.draw(src, target.getId());

            GlUtil.checkError("draw1 fail");
        }
    }

    @Override
    public void markDirty() {
        needsInit = true;
    }
}
