/*
 * Draws a Bitmap as a textured quad. The constructor builds a texture transform that flips the
 * image vertically. prepare compiles the program once and uploads the bitmap on every call. draw
 * uses the display quad, or the full-screen quad when reversed.
 */
package app.background.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import app.callback.GlUtil;
import com.otaliastudios.opengl.draw.GlRect;
import com.otaliastudios.opengl.program.GlTextureProgram;
import com.otaliastudios.opengl.texture.GlTexture;
import app.render.GlUtils;

public class BitmapRenderer extends BaseRenderer {
    public Bitmap bitmap;
    public float[] transform;
    public GlTextureProgram program;
    public GlTexture texture;

    public BitmapRenderer() {
        // Translating y by 1 and then scaling y by -1 maps v to 1 - v, so v=0 becomes 1 and v=1
        // becomes 0.
        transform = GlUtil.IDENTITY_MATRIX.clone();
        Matrix.translateM(transform, 0, 0, 1, 0f);
        Matrix.scaleM(transform, 0, 1f, -1f, 1f);
    }

    @Override
    public void prepare() {
        super.prepare();
        if (program == null) {
            texture = new GlTexture(GLES20.GL_TEXTURE0, GLES20.GL_TEXTURE_2D);
            program = new GlTextureProgram("uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n    gl_Position = uMVPMatrix * aPosition;\n    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n}\n",
                    "precision mediump float;\nvarying highp vec2 vTextureCoord;\nuniform lowp sampler2D sTexture;\nvoid main() {\ngl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n");
            program.setTextureTransform(transform);
            program.setTexture(texture);
        }
        // bitmap must be set before prepare. A recycled bitmap is skipped, and the texture keeps
        // its previous contents.
        if (!bitmap.isRecycled()) {
            program.getTexture().bind();
            GlUtils.uploadBitmapWithWrap(bitmap, "clamp", true);
            program.getTexture().unbind();
        }
    }

    @Override
    public void draw(boolean reverse) {
        synchronized (state) {
            if (program != null) {
                GlRect quad = reverse ? defaultState : state;
                program.draw(quad, quad.getModelMatrix());
            }
        }
    }

    @Override
    public void release() {
        if (program != null) {
            program.release();
            // Clearing program makes the next prepare rebuild both the program and the texture.
            program = null;
            texture = null;
        }
    }
}
