package app.effect;

/**
 * An effect as stored on a clip: its filter definition text (parsed by EffectParser) and the
 * strength it is applied with.
 */
public interface FilterConfig {

    String config();

    int getIntensity();
}
