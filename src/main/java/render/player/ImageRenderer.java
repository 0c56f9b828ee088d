package render.player;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.otaliastudios.opengl.draw.GlRect;
import com.otaliastudios.opengl.texture.GlTexture;

import app.callback.GlUtil;
import app.effect.EffectChain;
import app.effect.EffectParser;
import app.effect.FilterChain;
import app.effect.PassthroughFilter;
import app.effect.Size;
import app.effect.TuneFilter;
import app.render.AspectUtils;
import app.render.GlUtils;
import render.layer.RenderSource;

/**
 * Draws a still-image item into a framebuffer: the picture from loader, fitted into size by the
 * item's ratio, turned by its rotation and placed by its position matrix, through the item's
 * effect and adjustments. The picture and the filters are rebuilt only when the item changes.
 */
public class ImageRenderer {
    public final ImageLoader loader;
    public Size size;
    public GlTexture texture;
    public RenderSource loadedItem;
    public String loadedUri;
    public final GlRect quad = new GlRect();
    /**
     * Input is a 2D texture, so every filter samples sampler2D.
     */
    public FilterChain filters = new FilterChain(true);
    /**
     * Bitmap rows are uploaded top row first, so texture y is flipped.
     */
    public final float[] flipMatrix = GlUtils.createFlipMatrix();

    public ImageRenderer(ImageLoader loader) {
        this.loader = loader;
        quad.setRect(AspectUtils.FULL_RECT);
    }

    /**
     * Draws item into framebuffer fbo at size; does nothing before size is set or when the
     * picture can't be loaded.
     */
    public void draw(RenderSource item, int fbo) {
        if (size == null || item == null) {
            return;
        }
        String uri = item.getUri();
        if (texture == null || uri == null || !uri.equals(loadedUri)) {
            loadTexture(uri);
        }
        if (texture == null) {
            return;
        }
        if (item != loadedItem) {
            loadedItem = item;
            setupFilters(item);
        }
        filters.setSize(size.width, size.height);

        float outputRatio = size.width * 1f / size.height;
        float[] mvp = GlUtil.IDENTITY_MATRIX.clone();
        float scaleX = 1f;
        float scaleY = 1f;
        float itemRatio = item.getRatio();
        if (itemRatio > outputRatio) {
            scaleY = outputRatio / itemRatio;
        } else if (itemRatio < outputRatio) {
            scaleX = itemRatio / outputRatio;
        }
        Matrix.scaleM(mvp, 0, scaleX, scaleY, 1f);
        if (item.getRotation() != 0) {
            float[] rotation = GlUtils.aspectScaleMatrix(item.getRotation(), outputRatio);
            Matrix.multiplyMM(mvp, 0, rotation, 0, mvp.clone(), 0);
        }
        if (item.getPosition() != null) {
            float[] positioned = GlUtil.IDENTITY_MATRIX.clone();
            Matrix.multiplyMM(positioned, 0, item.getPosition(), 0, mvp, 0);
            mvp = positioned;
        }

        float[] texMatrix = flipMatrix.clone();
        if (item.getTextureTransform() != null) {
            Matrix.multiplyMM(texMatrix, 0, texMatrix.clone(), 0, item.getTextureTransform(), 0);
        }

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
        GLES20.glViewport(0, 0, size.width, size.height);
        texture.bind();
        filters.drawFilters(texMatrix, quad, mvp, fbo, size);
        texture.unbind();
        GlUtil.checkGlError("image draw");
    }

    public final void loadTexture(String uri) {
        if (texture != null) {
            texture.release();
            texture = null;
        }
        loadedUri = uri;
        if (uri == null) {
            return;
        }
        Bitmap bitmap = loader.load(uri);
        if (bitmap == null) {
            return;
        }
        texture = new GlTexture(GLES20.GL_TEXTURE0, GLES20.GL_TEXTURE_2D);
        texture.bind();
        GlUtils.uploadBitmap(bitmap, true);
        texture.unbind();
    }

    public final void setupFilters(RenderSource item) {
        filters.setFilter(null, true, null);
        EffectChain chain = EffectParser.parseConfig(item.getFilter());
        if (chain != null) {
            filters.setFilter(chain, false, null);
        }
        if (item.getTuneValues() != null) {
            filters.setFilter(new TuneFilter(item.getTuneValues()), false, null);
        }
        if (!filters.hasFilters()) {
            filters.setFilter(new PassthroughFilter(), true, null);
        }
    }

    /**
     * Frees the texture and the filter programs; needs the GL thread.
     */
    public void release() {
        if (texture != null) {
            texture.release();
            texture = null;
        }
        loadedUri = null;
        loadedItem = null;
        filters.onDestroy();
    }
}
