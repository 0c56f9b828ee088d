/*
 * Marks a Runnable as a font loading job; adds no methods.
 */
package app.ui.colorpicker;

public interface FontTask extends Runnable {
}
