package app.editor;

import app.gl.param.Param;
import render.player.TransitionProgram;

/**
 * The transition program the transition panel previews: uploads the panel's current parameter
 * values, so a value changed in the settings panel shows on the next frame.
 */
public class ShaderParamFilter extends TransitionProgram {
    public final TransitionPanel panel;
    public final Param[] values;

    public ShaderParamFilter(TransitionPanel panel, String source, String[] uniformNames, String name, Param[] values) {
        super(source, uniformNames, name);
        this.panel = panel;
        this.values = values;
    }

    /**
     * The index follows the uniform names given to the constructor.
     */
    @Override
    public void bindParam(int handle, int index) {
        values[index].upload(handle);
    }
}
