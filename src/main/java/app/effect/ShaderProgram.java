package app.effect;

import android.opengl.GLES20;

/**
 * A filter given by its fragment shader source and a list of named uniform values (params) that
 * are uploaded on every draw. A "samplerSteps" uniform, when the shader declares one, gets the
 * size of one pixel (1 / width, 1 / height).
 */
public class ShaderProgram extends BaseFilter {
    public final String fragmentSource;
    public NamedParam[] params;
    public int[] paramLocations;
    public int samplerStepsHandle = -1;

    public ShaderProgram(String fragmentSource) {
        this.fragmentSource = fragmentSource;
    }

    @Override
    public String getSource() {
        return fragmentSource;
    }

    /**
     * A new program of the same kind and source, without params (callers set or share them).
     */
    public ShaderProgram copy() {
        return new ShaderProgram(fragmentSource);
    }

    @Override
    public void setupUniforms(int program) {
        super.setupUniforms(program);
        samplerStepsHandle = GLES20.glGetUniformLocation(program, "samplerSteps");
        NamedParam[] ps = params;
        if (ps == null) {
            paramLocations = null;
            return;
        }
        paramLocations = new int[ps.length];
        for (int i = 0; i < ps.length; i++) {
            paramLocations[i] = GLES20.glGetUniformLocation(program, ps[i].name);
        }
    }

    @Override
    public void onDraw(long presentationTimeUs, float[] texMatrix) {
        super.onDraw(presentationTimeUs, texMatrix);
        if (samplerStepsHandle >= 0 && width > 0 && height > 0) {
            GLES20.glUniform2f(samplerStepsHandle, 1f / width, 1f / height);
        }
        NamedParam[] ps = params;
        int[] locations = paramLocations;
        if (ps == null || locations == null) {
            return;
        }
        for (int i = 0; i < ps.length && i < locations.length; i++) {
            if (locations[i] >= 0 && ps[i].param != null) {
                ps[i].param.upload(locations[i]);
            }
        }
    }
}
