package app.transition;

import com.velvavo.project.Transition;

import app.gl.param.Param;
import base.util.Utils;
import render.player.TransitionProgram;

/**
 * Turns a clip's saved Transition into the GL program the preview plays.
 */
public final class TransitionHelper {

    private TransitionHelper() {
    }

    /**
     * The alias names the shader (transitions/&lt;alias&gt;.glsl); the saved values are parsed
     * into the type's params, and param i is uploaded to the type's i-th uniform.
     */
    public static TransitionProgram convert(Transition transition) {
        TransitionType type = TransitionType.fromShaderName(transition.alias);
        final Param[] params = Utils.parseParams(type, transition.fromStringValues());
        return new TransitionProgram(type.getShaderSource(), type.getParamNames(), type.shaderName) {
            @Override
            public void bindParam(int handle, int index) {
                params[index].upload(handle);
            }
        };
    }
}
