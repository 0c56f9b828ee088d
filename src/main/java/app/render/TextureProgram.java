/*
 * Draws a 2D quad from one 2D texture: the vertex shader moves each position by uMVPMatrix and
 * each texture coordinate by uTexMatrix, and the fragment shader samples inputImageTexture at the
 * result. onPreDraw binds the texture if one is set, uploads both matrices, and points aPosition
 * at the drawable's vertex array and aTextureCoord at a fixed four-corner buffer. onPostDraw then
 * disables both attributes and unbinds the texture. Callers set the public texture and texMatrix
 * fields before a draw.
 */
package app.render;

import android.opengl.GLES20;

import app.callback.GlUtil;
import app.editor.overlay.EditorUtils;
import com.otaliastudios.opengl.draw.Gl2dDrawable;
import com.otaliastudios.opengl.draw.GlDrawable;
import com.otaliastudios.opengl.draw.GlRect;
import com.otaliastudios.opengl.program.GlProgram;
import com.otaliastudios.opengl.program.GlProgramLocation;
import com.otaliastudios.opengl.texture.GlTexture;

import java.nio.FloatBuffer;
import java.util.Arrays;

public class TextureProgram extends GlProgram {
    /**
     * Optional; when null nothing is bound here, so whatever texture is already bound on the
     * active unit is sampled.
     */
    public GlTexture texture;

    /**
     * A private copy of the identity, so changing it per draw leaves the shared constant
     * untouched; it is uploaded on every onPreDraw.
     */
    public float[] texMatrix = GlUtil.IDENTITY_MATRIX.clone();

    /**
     * Looked up in field initializers, which run only after the super constructor has taken the
     * program handle.
     */
    public final GlProgramLocation texMatrixHandle = getUniformHandle("uTexMatrix");

    /**
     * Four corners as (s, t) pairs, read two floats per vertex; the quad's vertices must come in
     * the matching order for the image to land unrotated.
     */
    public final float[] texCoords = new float[] {
            // X, Y
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f};
    /**
     * Built once from a copy, so later edits to texCoords never reach the GPU unless this buffer
     * is replaced.
     */
    public FloatBuffer texCoordBuffer = EditorUtils.toFloatBuffer(Arrays.copyOf(texCoords, 8));

    public final GlProgramLocation textureCoordHandle = getAttribHandle("aTextureCoord");


    public final GlProgramLocation positionHandle = getAttribHandle("aPosition");


    public final GlProgramLocation mvpMatrixHandle = getUniformHandle("uMVPMatrix");
    public TextureProgram() {
        super(
                GlProgram.create(
                        "uniform mat4 uMVPMatrix;\n"
                                + "uniform mat4 uTexMatrix;\n"
                                + "attribute vec4 aPosition;\n"
                                + "attribute vec4 aTextureCoord;\n"
                                + "varying vec2 vTextureCoord;\n"
                                + "void main() {\n"
                                + "    gl_Position = uMVPMatrix * aPosition;\n"
                                + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
                                + "}\n",
                        "precision mediump float;\n"
                                + "varying vec2 vTextureCoord;\n"
                                + "uniform sampler2D inputImageTexture;\n"
                                + "void main()\n"
                                + "{\n"
                                + "   gl_FragColor = texture2D(inputImageTexture, vTextureCoord);\n"
                                + "}"), true
        );
    }
    @Override
    public void release() {
        // The base program is released first; the texture is then released and cleared, so a
        // second call leaves it alone.
        super.release();

        if (texture != null) {
            texture.release();
        }
        texture = null;
    }



    @Override
    public void onPostDraw(GlDrawable frameFilter) {
        super.onPostDraw(frameFilter);

        // Undoes the attribute enables from onPreDraw so later programs do not read these
        // pointers.
        GLES20.glDisableVertexAttribArray(positionHandle.getValue());

        if (textureCoordHandle != null) {
            GLES20.glDisableVertexAttribArray(textureCoordHandle.getValue());
        }

        if (texture != null) {
            texture.unbind();
        }

        GlUtil.checkGlError("onPostDraw end");
    }

    @Override
    public void onPreDraw(GlDrawable drawable, float[] modelViewProjectionMatrix) {
        super.onPreDraw(drawable, modelViewProjectionMatrix);

        // Checked after super.onPreDraw, so the base class's draw work has already run when this
        // throws.
        if (!(drawable instanceof Gl2dDrawable)) {
            throw new RuntimeException("GlTextureProgram only supports 2D drawables.");
        }

        if (texture != null) {
            texture.bind();
        }

        // Uploaded untransposed, so the array must already be in OpenGL's column-major order, as
        // android.opengl.Matrix produces.
        GLES20.glUniformMatrix4fv(mvpMatrixHandle.getValue(), 1, false, modelViewProjectionMatrix, 0);
        GlUtil.checkGlError("glUniformMatrix4fv");
        if (texMatrixHandle != null) {
            // The texture matrix is known to be used in the shader
            GLES20.glUniformMatrix4fv(texMatrixHandle.getValue(), 1, false, texMatrix, 0);
            GlUtil.checkGlError("glUniformMatrix4fv");
        }

        // Propagate the vertex data.
        GLES20.glEnableVertexAttribArray(positionHandle.getValue());
        // The pointer set next reads two floats per vertex, with the drawable's stride, from the
        // GlRect vertex array, so the drawable must be a GlRect; GL fills the unset z and w of
        // vec4 aPosition with 0 and 1.
        GlUtil.checkGlError("glEnableVertexAttribArray");
        // 传递顶点坐标
        GLES20.glVertexAttribPointer(positionHandle.getValue(), 2, GLES20.GL_FLOAT, false, drawable.getVertexStride(),
                ((GlRect) drawable).getVertexArray());
        GlUtil.checkGlError("glVertexAttribPointer");

        if (textureCoordHandle != null) { // Propagate the texture coordinate data
            GLES20.glEnableVertexAttribArray(textureCoordHandle.getValue());
            GlUtil.checkGlError("glEnableVertexAttribArray");
            // Reads the shared four-corner buffer rather than per-drawable coordinates, so every
            // drawable maps to the full 0..1 texture before uTexMatrix applies.
            GLES20.glVertexAttribPointer(textureCoordHandle.getValue(), 2, GLES20.GL_FLOAT, false,
                    drawable.getVertexStride(), texCoordBuffer);
            GlUtil.checkGlError("glVertexAttribPointer");
        }

    }
}
