package app.effect;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A parsed effect definition (see EffectParser): its filters run in order, and the last one is
 * mixed with the chain's input by the intensity (0..100), which FilterChain uploads as "fade".
 */
public class EffectChain extends ShaderEffect {
    public final List<ShaderProgram> filters = new ArrayList<>();

    /**
     * Matches the final colour assignment of a fragment shader; group 1 is the assigned
     * expression without the closing semicolon.
     */
    public final Pattern fragColorPattern = Pattern.compile("gl_FragColor\\s*=\\s*([^;]+)");

    /**
     * Set by a leading "#unpack" tag in the definition.
     */
    public boolean useParams;

    public int intensity = 100;

    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
        for (ShaderProgram filter : filters) {
            filter.fade = intensity / 100f;
        }
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        for (ShaderProgram filter : filters) {
            filter.setSize(width, height);
        }
    }
}
