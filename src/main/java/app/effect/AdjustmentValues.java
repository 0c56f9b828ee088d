package app.effect;

/**
 * The adjustment getters of {@link TuneValues2}, as implemented by {@link AdjustmentParams}; a
 * subtype so that AdjustmentParams can be handed out as TuneValues2.
 */
public interface AdjustmentValues extends TuneValues2 {
}
