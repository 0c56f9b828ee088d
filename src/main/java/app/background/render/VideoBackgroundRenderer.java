/*
 * Background layer that reuses the preview's external frame texture instead of owning one. matrix
 * scales for the owner's media aspect and the output ratio. On each bind, setTextureBound latches
 * the newest frame and combines the SurfaceTexture transform, the owner's extra matrix and matrix
 * into textureMatrix, which getMatrix returns.
 */
package app.background.render;

import android.opengl.Matrix;

import app.callback.GlUtil;
import app.render.AspectUtils;

public class VideoBackgroundRenderer extends BackgroundLayer {
    public float[] textureMatrix;
    public PreviewRenderer owner;

    public VideoBackgroundRenderer(PreviewRenderer renderer) {
        super();
        this.owner = renderer;
        matrix = GlUtil.IDENTITY_MATRIX.clone();
        textureMatrix = GlUtil.IDENTITY_MATRIX.clone();
    }

    @Override
    public void prepare() {
        super.prepare();
        updateMatrix();
    }

    @Override
    public void setMode(String mode) {

    }

    @Override
    public void draw(boolean reverse) {

    }

    @Override
    public void release() {
        // The texture belongs to the owner, so release only drops the reference.
        owner = null;
    }

    @Override
    public void setTextureBound(boolean textureBound) {
        // Binding is skipped until the owner has a SurfaceTexture and a frame program with a
        // texture.
        if (textureBound && owner.surfaceTexture != null && owner.frameRenderer != null &&
                owner.frameRenderer.getTexture() != null) {
            owner.surfaceTexture.updateTexImage();
            owner.surfaceTexture.getTransformMatrix(textureMatrix);
            float[] extraTransform = owner.extraMatrix;
            float[] product = new float[16];
            if (extraTransform != null) {
                // The result is textureMatrix × extra × matrix, so matrix acts on coordinates
                // first. product is a scratch array because multiplyMM must not write into one of
                // its inputs.
                Matrix.multiplyMM(product, 0, textureMatrix, 0, extraTransform, 0);
                System.arraycopy(product, 0, textureMatrix, 0, 16);
            }
            Matrix.multiplyMM(product, 0, textureMatrix, 0, matrix, 0);
            System.arraycopy(product, 0, textureMatrix, 0, 16);
            owner.frameRenderer.getTexture().bind();
        }
    }

    @Override
    public float[] getMatrix() {
        return textureMatrix;
    }

    @Override
    public void updateMatrix() {
        // Reset to identity first, so repeated calls don't compound the scaling. The aspect is
        // the media width over its height (offsetX / offsetY), and a zero height gives an infinite aspect.
        Matrix.setIdentityM(matrix, 0);
        AspectUtils.applyAspectMatrix(
                owner.offsetX * 1f / owner.offsetY, ratio, matrix, background.getTransform());
    }
}
