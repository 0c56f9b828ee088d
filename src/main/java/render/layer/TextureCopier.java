/*
 * Overlay that copies a texture onto a GlRect through a pass-through shader with texture
 * coordinates flipped vertically; the program is built on the first draw, and after release the
 * next draw builds it again.
 */
package render.layer;

import android.opengl.Matrix;

import app.callback.GlUtil;
import com.otaliastudios.opengl.draw.GlRect;
import com.otaliastudios.opengl.program.GlTextureProgram;
import app.render.Overlay;

public class TextureCopier extends Overlay {
    public GlTextureProgram program;
    public float[] transform;

    public TextureCopier() {
        // Cloning keeps the shared identity constant untouched, since the Matrix calls below
        // modify the array in place.
        transform = GlUtil.IDENTITY_MATRIX.clone();
        Matrix.setIdentityM(transform, 0);
        // Translate then scale composes to y' = 1 - y, so texture coordinate 0 samples from 1 and
        // 1 from 0, while x is unchanged.
        Matrix.translateM(transform, 0, 0, 1, 0);
        Matrix.scaleM(transform, 0, 1, -1, 1);

    }

    @Override
    public void release() {
        if (program != null) {
            program.release();
            program = null;
        }
    }

    @Override
    public void draw(GlRect renderer) {
        if (program == null) {
            program = new GlTextureProgram(
                    "uniform mat4 uMVPMatrix;\n" +
                            "uniform mat4 uTexMatrix;\n" +
                            "attribute vec4 aPosition;\n" +
                            "attribute vec4 aTextureCoord;\n"
                            + "varying vec2 vTextureCoord;\n" +
                            "void main() {\n" +
                            "    gl_Position = uMVPMatrix * aPosition;\n" +
                            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
                            "}\n",
                    "precision mediump float;\n" +
                            "varying highp vec2 vTextureCoord;\n" +
                            "uniform sampler2D sTexture;\n" +
                            "void main() {\n" +
                            "gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                            "}\n"
            );
            // The texture transform is handed to the program only when the program is created, not
            // on every draw.
            program.setTextureTransform(transform);
        }
        program.draw(renderer, renderer.getModelMatrix());
    }
}
