package app.effect;

import android.opengl.GLES20;

import com.otaliastudios.opengl.draw.GlDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * One GL effect pass. The caller links getVertexSource() and getSource() into a program, hands
 * the program to onProgramCreated, makes it current and calls draw for each frame. Positions come
 * from the drawable's vertex array through uMVPMatrix; texture coordinates go through uTexMatrix
 * into vTextureCoord. The input texture is the sampler sTexture.
 */
public abstract class ShaderEffect {
    public static final String DEFAULT_VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
                    + "uniform mat4 uTexMatrix;\n"
                    + "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTextureCoord;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "void main() {\n"
                    + "    gl_Position = uMVPMatrix * aPosition;\n"
                    + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
                    + "}\n";

    public static final String DEFAULT_FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "uniform samplerExternalOES sTexture;\n"
                    + "void main() {\n"
                    + "vec4 src = texture2D(sTexture, vTextureCoord);\n"
                    + "gl_FragColor = src;\n"
                    + "}\n";

    /**
     * Texture coordinates of the quad corners, in the vertex order of egloo's GlRect
     * (bottom-left, bottom-right, top-left, top-right).
     */
    public static final float[] TEXTURE_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    public final FloatBuffer texCoordBuffer = ByteBuffer.allocateDirect(TEXTURE_COORDS.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();

    public int width;
    public int height;

    /**
     * Strength of this pass against its input, uploaded to the "fade" uniform when the shader has
     * one (the last pass of an EffectChain gets it from FilterChain).
     */
    public float fade = 1f;

    public int positionHandle = -1;
    public int texCoordHandle = -1;
    public int mvpMatrixHandle = -1;
    public int texMatrixHandle = -1;
    public int fadeHandle = -1;

    public ShaderEffect() {
        texCoordBuffer.put(TEXTURE_COORDS).position(0);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Fragment shader source.
     */
    public String getSource() {
        return DEFAULT_FRAGMENT_SHADER;
    }

    public String getVertexSource() {
        return DEFAULT_VERTEX_SHADER;
    }

    /**
     * Looks up the attribute and uniform locations in the newly linked program; a name the shader
     * does not use gives -1 and is skipped when drawing.
     */
    public void onProgramCreated(int program) {
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
        mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        texMatrixHandle = GLES20.glGetUniformLocation(program, "uTexMatrix");
        fadeHandle = GLES20.glGetUniformLocation(program, "fade");
    }

    /**
     * Draws the drawable with the current program, which must be this effect's.
     *
     * @param presentationTimeUs frame time, passed on to onDraw
     * @param texMatrix          texture coordinate transform (uTexMatrix)
     * @param drawable           geometry to draw
     * @param mvpMatrix          position transform (uMVPMatrix)
     */
    public void draw(long presentationTimeUs, float[] texMatrix, GlDrawable drawable, float[] mvpMatrix) {
        if (mvpMatrixHandle >= 0) {
            GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
        }
        if (texMatrixHandle >= 0) {
            GLES20.glUniformMatrix4fv(texMatrixHandle, 1, false, texMatrix, 0);
        }
        if (fadeHandle >= 0) {
            GLES20.glUniform1f(fadeHandle, fade);
        }
        onDraw(presentationTimeUs, texMatrix);

        if (positionHandle >= 0) {
            GLES20.glEnableVertexAttribArray(positionHandle);
            GLES20.glVertexAttribPointer(positionHandle, drawable.getCoordsPerVertex(), GLES20.GL_FLOAT, false,
                    drawable.getVertexStride(), drawable.getVertexArray());
        }
        if (texCoordHandle >= 0) {
            GLES20.glEnableVertexAttribArray(texCoordHandle);
            GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);
        }
        drawable.draw();
        if (positionHandle >= 0) {
            GLES20.glDisableVertexAttribArray(positionHandle);
        }
        if (texCoordHandle >= 0) {
            GLES20.glDisableVertexAttribArray(texCoordHandle);
        }
    }

    /**
     * Uploads this effect's own uniforms; the program is current.
     */
    public void onDraw(long presentationTimeUs, float[] texMatrix) {
    }

    /**
     * Frees GL objects this effect made itself (the program is deleted by its owner).
     */
    public void onDestroy() {
    }
}
