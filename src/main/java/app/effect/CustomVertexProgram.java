/*
 * Pairs a caller-supplied vertex shader with ShaderProgram's fragment shader and returns it from
 * getVertexSource in place of the default; copy rebuilds both sources but not params.
 */
package app.effect;

/**
 * A ShaderProgram with its own vertex shader.
 */
public class CustomVertexProgram extends ShaderProgram {
    public final String vertexSource;

    public CustomVertexProgram(String vertexSource, String fragmentSource) {
        super(fragmentSource);
        this.vertexSource = vertexSource;
    }

    @Override
    public String getVertexSource() {
        return vertexSource;
    }

    @Override
    public ShaderProgram copy() {
        return new CustomVertexProgram(vertexSource, fragmentSource);
    }
}
