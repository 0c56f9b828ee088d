package app.effect;

/**
 * The preset colour effects offered in the effects panel. Each preset is a definition in the
 * {@link EffectParser} language ("@section args..."); the constant's name is the alias stored with
 * a clip's effect. "original" is the panel's entry for no effect.
 */
public enum EffectType {
    original(""),
    MONO("@adjust sat 0"),
    MUTED("@sat 40"),
    SOFT("@sat 70"),
    RICH("@sat 130"),
    VIVID("@sat 160"),
    POP("@sat 200");

    public final String definition;
    /** The definition again: the effects panel stores it as the clip effect's config. */
    public final String name;

    EffectType(String definition) {
        this.definition = definition;
        this.name = definition;
    }
}
