/*
 * Singleton Describer whose describe returns an empty string; the private constructor keeps
 * INSTANCE the only instance.
 */
package app.encoder;

public final class EmptyDescriptor implements CodecList.Describer {
    public static final EmptyDescriptor INSTANCE = new EmptyDescriptor();

    private EmptyDescriptor() {}

    @Override
    public final String describe() {
        return "";
    }
}
