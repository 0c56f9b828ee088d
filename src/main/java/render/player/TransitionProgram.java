/*
 * Wraps a transition body in a fixed fragment-shader header and feeds it uniforms. The header
 * declares the two input samplers, progress and ratio, routes main through transition, and defines
 * getFromColor and getToColor over the first and second texture. setupUniforms must run on a
 * linked program before onDraw, which uploads the unit numbers, progress and ratio, then each
 * extra uniform through the subclass's bindParam.
 */
package render.player;

import android.opengl.GLES20;

import app.callback.GlUtil;
import app.effect.BaseFilter;

public abstract class TransitionProgram extends BaseFilter {

    /**
     * Header followed by the caller's source, which comes last and so can call getFromColor and
     * getToColor defined above it.
     */
    public final String shaderSource;
    public final String[] extraUniforms;

    /**
     * GL_TEXTUREn constants rather than unit indices, set by ProgramManager.render before each
     * draw.
     */
    public int texture1Unit;
    public int texture2Unit;
    public float ratioValue;
    public float progressValue;
    public String name;
    public int inputTex1Handle;
    public int inputTex2Handle;
    public int progressHandle;
    public int ratioHandle;
    /**
     * Index i holds the location of extraUniforms[i]; it stays null when there are no extra
     * uniforms, and onDraw then skips them.
     */
    public int[] extraHandles;

    public TransitionProgram(String source, String[] extraUniforms, String name) {
        this.name = name;
        // main() calls `transition(vTextureCoord)`, which the appended source has to define.

        shaderSource =
                "precision mediump float;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "uniform sampler2D u_InputTexture;\n" +
                        "uniform sampler2D u_InputTexture2;\n" +
                        "uniform float progress;\n" +
                        "uniform float ratio;\n" +
                        "vec4 transition (vec2 p);\n" +
                        "void main() {\n" +
                        "  gl_FragColor = transition(vTextureCoord);\n" +
                        "}\n" +
                        "vec4 getFromColor(vec2 coordinate) {\n" +
                        "  return texture2D(u_InputTexture, coordinate);\n" +
                        "}\n" +
                        "vec4 getToColor(vec2 coordinate) {\n" +
                        "  return texture2D(u_InputTexture2, coordinate);\n" +
                        "}\n" +
                        source;

        this.extraUniforms = extraUniforms;
    }

    @Override
    public String getShaderSource() {
        return shaderSource;
    }

    @Override
    public void setupUniforms(int handle) {
        super.setupUniforms(handle);

        inputTex1Handle = GLES20.glGetUniformLocation(handle, "u_InputTexture");
        GlUtil.checkLocation(inputTex1Handle, "u_InputTexture");

        inputTex2Handle = GLES20.glGetUniformLocation(handle, "u_InputTexture2");
        GlUtil.checkLocation(inputTex2Handle, "u_InputTexture2");

        progressHandle = GLES20.glGetUniformLocation(handle, "progress");
        GlUtil.checkLocation(progressHandle, "progress");

        ratioHandle = GLES20.glGetUniformLocation(handle, "ratio");
        GlUtil.checkLocation(progressHandle, "ratio");

        if (extraUniforms == null) {
            return;
        }

        // Rebuilt on every setupUniforms, so the locations follow the handle passed most recently,
        // which drawOutput relies on when it reuses a compiled program.
        extraHandles = new int[extraUniforms.length];
        for (int i = 0; i < extraUniforms.length; i++) {
            extraHandles[i] = GLES20.glGetUniformLocation(handle, extraUniforms[i]);
            GlUtil.checkLocation(extraHandles[i], extraUniforms[i]);
        }
    }

    @Override
    public void onDraw(long presentationTimeUs, float[] transformMatrix) {
        // Sampler uniforms take the texture unit relative to GL_TEXTURE0.
        GLES20.glUniform1i(inputTex1Handle, texture1Unit - GLES20.GL_TEXTURE0);
        GlUtil.checkGlError("glUniform1i");

        GLES20.glUniform1i(inputTex2Handle, texture2Unit - GLES20.GL_TEXTURE0);
        GlUtil.checkGlError("glUniform1i");

        GLES20.glUniform1f(progressHandle, progressValue);
        GlUtil.checkGlError("glUniform1f");

        GLES20.glUniform1f(ratioHandle, ratioValue);
        GlUtil.checkGlError("glUniform1f");

        if (extraHandles == null) {
            return;
        }

        // bindParam gets each location with its index, e.g. index 1 uploads the value for
        // extraUniforms[1].
        for (int i = 0; i < extraHandles.length; i++) {
            bindParam(extraHandles[i], i);
            GlUtil.checkGlError(name + " glUniform " + i);
        }
    }

    /**
     * Uploads the value for extra uniform index to the given location while the program is in use.
     */
    public abstract void bindParam(int handle, int index);
}
