/*
 * Renderer that draws an item's image into a framebuffer through ImageRenderer, redrawing only
 * when marked dirty. Images are decoded at dimensions GlUtils.fitDimensions derives from the image
 * bounds and the maximum texture size. Until setSize has been called draw does nothing, and
 * setSize and markDirty each schedule one redraw.
 */
package render.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import app.callback.GlUtil;
import app.editor.overlay.EditorUtils;
import app.effect.Size;
import com.otaliastudios.opengl.texture.GlFramebuffer;
import app.render.GlUtils;
import app.util.BitmapFiles;
import render.layer.RenderSource;

public class SurfaceRenderer implements Renderer {
    public ImageRenderer imageRenderer;
    public final Context context;
    public boolean dirty;
    public Size size;

    public SurfaceRenderer(Context context) {
        this.context = context;
        imageRenderer = new ImageRenderer(new ImageLoader() {
            @Override
            public Bitmap load(String path) {
                BitmapFactory.Options bitmapOptions = EditorUtils.getImageBounds(context, path);

                int[] sizes = GlUtils.fitDimensions(bitmapOptions.outWidth, bitmapOptions.outHeight, GlUtils.getMaxTextureSizeLimit());
                return BitmapFiles.decodeSampled(context, path, sizes[0], sizes[1]);
            }
        });
    }

    @Override
    public void release() {
        imageRenderer.release();
    }

    @Override
    public void setSize(Size size) {
        this.size = size;
        dirty = true;
        imageRenderer.size=size;
    }

    @Override
    public void draw(GlFramebuffer framebuffer, RenderSource item) {
        if (size == null) return;
        // When not dirty the framebuffer is left untouched and keeps the earlier image, so calling
        // this every frame costs almost nothing.
        if (dirty) {
            dirty = false;
            framebuffer.bind();
            GlUtil.checkGlError("bind1 fail");
            // Cleared to transparent black so areas the image does not cover stay empty.
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            imageRenderer.draw(item, framebuffer.getId());
            GlUtil.checkGlError("draw1 fail");
        }

    }

    @Override
    public void markDirty() {
        dirty = true;

    }

}
