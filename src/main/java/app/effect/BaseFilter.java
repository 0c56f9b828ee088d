package app.effect;

/**
 * A single-program filter. The source, vertex and setup methods are the ShaderEffect ones under
 * the names the program owners (FilterChain, ProgramManager, FilterRenderer) call.
 */
public class BaseFilter extends ShaderEffect {

    /**
     * The pass-through fragment shader: samples sTexture unchanged.
     */
    public String getDefaultSource() {
        return DEFAULT_FRAGMENT_SHADER;
    }

    @Override
    public String getSource() {
        return getDefaultSource();
    }

    public String getShaderSource() {
        return getSource();
    }

    public String getVertexShader() {
        return getVertexSource();
    }

    /**
     * Looks up the locations in the linked program; subclasses add their own uniforms.
     */
    public void setupUniforms(int program) {
        super.onProgramCreated(program);
    }

    @Override
    public void onProgramCreated(int program) {
        setupUniforms(program);
    }
}
