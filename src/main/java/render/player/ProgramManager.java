/*
 * Owns the single GL program that draws a transition, compiled lazily from a TransitionProgram and
 * kept until release. render binds both input textures, stores their units, ratio and progress on
 * the program object and draws it over the shared viewport. When creation fails the handle returns
 * to -1, the program is recorded in failedPrograms so it is reported at most once to
 * errorListener, which must be a ShaderErrorListener, and render returns false; the next call
 * tries to compile again.
 */
package render.player;

import android.opengl.GLES20;

import app.callback.GlUtil;
import app.editor.ShaderErrorListener;
import app.editor.StorageUtils;
import com.otaliastudios.opengl.texture.GlTexture;
import com.otaliastudios.opengl.draw.GlDrawable;
import com.otaliastudios.opengl.program.GlProgram;

import java.util.HashSet;

public class ProgramManager {
    public int programHandle = -1;
    /**
     * Entries are never removed, so a program that failed once stays silent on later failures.
     */
    public HashSet<TransitionProgram> failedPrograms = new HashSet<>();
    public Marker errorListener;

    /**
     * Must be assigned before render draws, since render reads its model matrix;
     * TransitionPlayer.updateViewport sets it once a content size and a view aspect are known.
     */
    public GlDrawable viewport;

    public void release() {
        if (programHandle == -1) return;
        GLES20.glDeleteProgram(programHandle);
        programHandle = -1;

    }

    public boolean render(TransitionProgram source1, GlTexture texture1, GlTexture texture2, float progressValue, float ratio) {
        if (programHandle == -1) {
            try {
                programHandle = GlProgram.create(source1.getVertexShader(), source1.getShaderSource());
                source1.setupUniforms(programHandle);
                GlUtil.checkGlError("transition program creation");
            } catch (RuntimeException e) {
                // If creation succeeded but uniform setup threw, this deletes the half-ready
                // program; either way programHandle ends at -1 so the next render tries again.
                release();
                if (failedPrograms.contains(source1)) {
                    // only one error is reported per transition program
                    return false;
                }
                failedPrograms.add(source1);

                if (errorListener != null) {
                    // Only a compile failure of the cube program, recognised by this message
                    // prefix, gets the extra test below; every other failure is reported as it is.
                    boolean isCompileError = e.getMessage() != null && e.getMessage().startsWith("Could not compile shader");
                    if (isCompileError && "cube".equals(source1.name)) {
                        // testFailed picks the message: a failing test shader adds the word
                        // Failed, and either way the report carries the fragment uniform vector
                        // and texture image unit limits plus the original message.
                        boolean testFailed = false;
                        try {
                            // Compile a simple test shader, then report it together with the device limits
                            String source = StorageUtils.readAssetText("transitions/cube_test.glsl");
                            // The ProgramManager argument is not used by SimpleTransition; the
                            // test program is deleted at once, as only whether it compiles
                            // matters.
                            SimpleTransition simpleTransition = new SimpleTransition(this, source, null, "cube_test");
                            int testProgramHandle = GlProgram.create(simpleTransition.getVertexShader(), simpleTransition.getShaderSource());
                            GLES20.glDeleteProgram(testProgramHandle);
                        } catch (RuntimeException ex) {
                            testFailed = true;
                            int[] intParamRetriever = new int[1];
                            GLES20.glGetIntegerv(GLES20.GL_MAX_FRAGMENT_UNIFORM_VECTORS, intParamRetriever, 0);
                            int m_v = intParamRetriever[0];
                            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_IMAGE_UNITS, intParamRetriever, 0);
                            int tex_img_units = intParamRetriever[0];
                            RuntimeException exception = new RuntimeException("Executing test shader:  Failed" + "u_v:" + m_v + " tex_img_units:" + tex_img_units + " " + e.getMessage());
                            // Reported exceptions keep the original failure's stack trace rather
                            // than this catch site's.
                            exception.setStackTrace(e.getStackTrace());
                            if (errorListener != null) {
                                ((ShaderErrorListener) errorListener).reportError("cube", exception);
                            }
                        } catch (Throwable e1) {
                            // Errors that are not RuntimeExceptions are still reported with the
                            // limits, then rethrown out of render.
                            int[] intParamRetriever = new int[1];
                            GLES20.glGetIntegerv(GLES20.GL_MAX_FRAGMENT_UNIFORM_VECTORS, intParamRetriever, 0);
                            int m_v = intParamRetriever[0];
                            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_IMAGE_UNITS, intParamRetriever, 0);
                            int tex_img_units = intParamRetriever[0];
                            String msg = "Executing test shader: " + "u_v:" + m_v + " tex_img_units:" + tex_img_units + " " + e.getMessage();
                            RuntimeException exception = new RuntimeException(msg);
                            exception.setStackTrace(e.getStackTrace());
                            if (errorListener != null) {
                                ((ShaderErrorListener) errorListener).reportError("cube", exception);
                            }
                            throw e1;
                        }
                        if (!testFailed) {
                            int[] intParamRetriever = new int[1];
                            GLES20.glGetIntegerv(GLES20.GL_MAX_FRAGMENT_UNIFORM_VECTORS, intParamRetriever, 0);
                            int m_v = intParamRetriever[0];
                            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_IMAGE_UNITS, intParamRetriever, 0);
                            int tex_img_units = intParamRetriever[0];
                            String msg = "Executing test shader: " + "u_v:" + m_v + " tex_img_units:" + tex_img_units + " " + e.getMessage();
                            RuntimeException exception = new RuntimeException(msg);
                            exception.setStackTrace(e.getStackTrace());
                            if (errorListener != null) {
                                ((ShaderErrorListener) errorListener).reportError("cube", exception);
                            }
                        }
                    } else {
                        ((ShaderErrorListener) errorListener).reportError(source1.name, e);
                    }
                    // Reads and clears a pending GL error flag left by the failed attempt, so
                    // later error checks do not pick it up.
                    GLES20.glGetError();
                }
                return false;
            }
        }

        texture1.bind();
        texture2.bind();

        // Texture units are GL_TEXTUREn constants, and onDraw subtracts GL_TEXTURE0 from them.
        source1.texture1Unit = texture1.getUnit();
        source1.texture2Unit = texture2.getUnit();
        source1.ratioValue = ratio;

        source1.progressValue = progressValue;

        GLES20.glUseProgram(programHandle);
        GlUtil.checkGlError("glUseProgram(handle)");

        {
            // Identity is passed as the transform matrix, and placement on screen comes from the
            // viewport's model matrix.
            float[] identity = GlUtil.IDENTITY_MATRIX;
            source1.draw(0, identity, viewport, viewport.getModelMatrix());
        }

        GLES20.glUseProgram(0);
        GlUtil.checkGlError("glUseProgram(0)");
        texture1.unbind();
        texture2.unbind();
        return true;
    }
}
