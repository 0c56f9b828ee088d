/*
 * Background layer that uploads an image into its own texture and keeps a matrix fitting it to the
 * output ratio. prepare picks the source by type: a cached thumbnail for IMAGE_BITMAP, and
 * otherwise an image loaded at targetSize. The bitmap's aspect and the ratio then build the
 * matrix, and updateMatrix rebuilds it the same way. draw does nothing here; BackgroundRenderer
 * binds the texture through setTextureBound and reads getMatrix.
 */
package app.background.render;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.velvavo.glsurface.BackgroundT;

import app.ThumbnailCache;
import app.callback.GlUtil;
import com.otaliastudios.opengl.texture.GlTexture;
import app.image.ImageUtils;
import app.render.AspectUtils;
import app.render.GlUtils;

import java.util.Arrays;

public class ImageBackgroundRenderer extends BackgroundLayer {
    public final Rect targetSize = new Rect(0, 0, 1, 1);
    public GlTexture bitmapTexture;
    public float aspect = 1;

    public ImageBackgroundRenderer() {
        super();
        matrix = GlUtil.IDENTITY_MATRIX.clone();
    }

    @Override
    public void prepare() {
        super.prepare();
        // Without a background no texture is created, so setTextureBound does nothing.
        if (background == null) return;
        if (bitmapTexture == null) {
            bitmapTexture = new GlTexture(GLES20.GL_TEXTURE0, GLES20.GL_TEXTURE_2D,
                    GlUtils.createTexture());
        }

        Bitmap bitmap;

        if (background.getType() == BackgroundT.IMAGE_BITMAP) {
            bitmap = ThumbnailCache.getInstance().getThumbnail(background.getInfo());
        } else {
            bitmap = ImageUtils.loadCropImageOfSize(background.getInfo(), targetSize.width(),
                    targetSize.height());
        }

        // The upload sits between bind and unbind. bitmap must be non-null with a nonzero height,
        // or aspect below is not finite.
        bitmapTexture.bind();
        GlUtils.uploadBitmapWithWrap(bitmap, background.getMode(), false);
        bitmapTexture.unbind();

        // A 1920×1080 bitmap gives an aspect of 1.778.
        aspect = bitmap.getWidth() * 1f / bitmap.getHeight();

        GlUtils.applyFlipMatrix(matrix);
        AspectUtils.applyAspectMatrix(aspect, ratio, matrix, background.getTransform());
    }

    @Override
    public void setMode(String s) {
        if (background == null) return;
        // Only a non-clamp mode on an identity transform doubles both the stored transform and the
        // current matrix. After that the transform is no longer identity, so later calls don't
        // double it again.
        if (!"clamp".equals(s) && Arrays.equals(GlUtil.IDENTITY_MATRIX, background.getTransform())) {
            Matrix.scaleM(background.getTransform(), 0, 2, 2, 1);
            Matrix.scaleM(matrix, 0, 2, 2, 1);
        }
        background.setMode(s);
    }

    @Override
    public void draw(boolean reverse) {

    }

    @Override
    public void release() {
        if (bitmapTexture != null) {
            bitmapTexture.release();
            bitmapTexture = null;
        }
    }

    @Override
    public void setTextureBound(boolean textureBound) {
        // A null texture, as before prepare or after release, makes binding a no-op.
        if (bitmapTexture != null) {
            if (textureBound) {
                bitmapTexture.bind();
            } else {
                bitmapTexture.unbind();
            }
        }
    }

    @Override
    public float[] getMatrix() {
        return matrix;
    }

    @Override
    public void updateMatrix() {
        GlUtils.applyFlipMatrix(matrix);
        AspectUtils.applyAspectMatrix(aspect, ratio, matrix, background.getTransform());
    }
}
