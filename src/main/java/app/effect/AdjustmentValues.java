package app.effect;

/**
 * The adjustment getters of {@link TuneFilterValues}, as implemented by {@link AdjustmentParams}; a
 * subtype so that AdjustmentParams can be handed out as TuneFilterValues.
 */
public interface AdjustmentValues extends TuneFilterValues {
}
