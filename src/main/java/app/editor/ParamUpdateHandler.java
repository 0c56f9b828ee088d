package app.editor;

import app.gl.param.Param;

/**
 * Takes a value edited in the transition settings panel into the panel's current parameters (the
 * array the preview program uploads) and redraws the preview.
 */
public class ParamUpdateHandler {
    public final TransitionPanel panel;

    public ParamUpdateHandler(TransitionPanel panel) {
        this.panel = panel;
    }

    /**
     * @param index position of the parameter in the transition type's list
     * @param value the value in the parameter's text form (see Param.setValue)
     */
    public void onParamChanged(int index, String value) {
        Param[] values = panel.currentValues;
        if (values == null || index < 0 || index >= values.length) {
            return;
        }
        panel.ensureEditStack();
        values[index].setValue(value);
        panel.glSurface.requestRender();
    }
}
