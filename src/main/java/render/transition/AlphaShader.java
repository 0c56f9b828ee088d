/*
 * GL program that draws a texture scaled by an alpha factor: positions go through uMVPMatrix,
 * texture coordinates through uSTMatrix, and the fragment shader multiplies all four sampled
 * channels by uAlpha. Uniform and attribute locations are looked up once in the constructor, and
 * stMatrix starts as a vertical flip.
 */
package render.transition;

import android.opengl.Matrix;

import app.callback.GlUtil;
import com.otaliastudios.opengl.program.GlProgram;
import com.otaliastudios.opengl.program.GlProgramLocation;

public class AlphaShader extends GlProgram {
    public GlProgramLocation mvpHandle;
    public GlProgramLocation stMatrixHandle;
    public GlProgramLocation alphaHandle;
    public GlProgramLocation positionHandle;
    public GlProgramLocation texCoordHandle;
    public TransitionSet set;
    public float[] stMatrix;

    public AlphaShader(TransitionSet set) {
        super(
                "uniform mat4 uMVPMatrix;\n" +
                        "uniform mat4 uSTMatrix;\n" +
                        "attribute vec4 aPosition;\n" +
                        "attribute vec4 aTextureCoord;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "void main() {\n" +
                        "  gl_Position = uMVPMatrix * aPosition;\n" +
                        "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
                        "}\n",
                "precision mediump float;\n" +
                        "uniform sampler2D uTexture;\n" +
                        "uniform float uAlpha;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "void main() {\n" +
                        "  gl_FragColor = texture2D(uTexture, vTextureCoord)*uAlpha;\n" +
                        "}\n"
        );
        this.set = set;
        mvpHandle = getUniformHandle("uMVPMatrix");
        stMatrixHandle = getUniformHandle("uSTMatrix");
        positionHandle = getAttribHandle("aPosition");
        texCoordHandle = getAttribHandle("aTextureCoord");
        // uAlpha scales colour and alpha together, e.g. 0.5 turns (1,1,1,1) into
        // (0.5,0.5,0.5,0.5).
        alphaHandle = getUniformHandle("uAlpha");
        // Cloned so the in-place translate and scale below do not alter the shared identity
        // constant.
        stMatrix = GlUtil.IDENTITY_MATRIX.clone();
        // flip the texture vertically
        Matrix.translateM(stMatrix, 0, 0, 1, 0);
        // Combined, a texture coordinate y becomes 1 - y: 0 maps to 1 and 0.25 to 0.75.
        Matrix.scaleM(stMatrix, 0, 1, -1, 1);
    }
}
