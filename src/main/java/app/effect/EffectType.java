package app.effect;

/**
 * The preset colour effects offered in the effects panel. Each preset is a definition in the
 * {@link EffectParser} language ("@section args..."); the constant's name is the alias stored with
 * a clip's effect.
 */
public enum EffectType {
    MONO("@adjust sat 0"),
    MUTED("@sat 40"),
    SOFT("@sat 70"),
    RICH("@sat 130"),
    VIVID("@sat 160"),
    POP("@sat 200");

    public final String definition;
    /** The alias stored with a clip's effect (the constant's name). */
    public final String name;

    EffectType(String definition) {
        this.definition = definition;
        this.name = name();
    }
}
