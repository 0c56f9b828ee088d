/*
 * Easing curves offered for animations: five plain curves first, then the elastic, power (quad to
 * quint), sine, back, circular, bounce and exponential families, mostly in in, out and in-out
 * forms.
 */
package app.editor.panels;

/**
 * Easing curves; {@link Easing#applyEasing} picks the curve by ordinal, so the order matters.
 */
public enum InterpType {
    LINEAR,
    ACCELERATE_DECELERATE,
    FAST_OUT_SLOW_IN,
    FAST_OUT_LINEAR_IN,
    LINEAR_OUT_SLOW_IN,
    ELASTIC_OUT,
    ELASTIC_IN,
    ELASTIC_IN_OUT,
    QUAD_IN,
    QUAD_OUT,
    QUAD_IN_OUT,
    CUBIC_IN,
    CUBIC_OUT,
    CUBIC_IN_OUT,
    QUART_IN,
    QUART_OUT,
    QUART_IN_OUT,
    QUINT_IN,
    QUINT_OUT,
    QUINT_IN_OUT,
    SINE_IN,
    SINE_OUT,
    SINE_IN_OUT,
    BACK_IN,
    BACK_OUT,
    BACK_IN_OUT,
    CIRC_IN,
    CIRC_OUT,
    CIRC_IN_OUT,
    BOUNCE_IN,
    BOUNCE_OUT,
    BOUNCE_IN_OUT,
    EXPO_IN,
    EXPO_OUT,
    EXPO_IN_OUT
}
