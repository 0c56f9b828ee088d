/*
 * Describes one transition: a name that UriResolver turns into shader source, and extra uniform
 * names whose params are matched by index.
 */
package render.player;

import app.gl.param.Param;

public class TransitionSpec {

    public long durationMs;
    public String name;
    public String[] uniformNames;
    public Param[] params;

    public TransitionSpec(long durationMs, String name, String[] uniformNames, Param[] params) {
        this.durationMs = durationMs;
        this.name = name;
        this.uniformNames = uniformNames;
        this.params=params;
    }


}
