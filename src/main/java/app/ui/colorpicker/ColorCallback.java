/*
 * Receives a picked color plus a flag for the kind of pick.
 */
package app.ui.colorpicker;

public interface ColorCallback {
    void setColor(int color, boolean isMoreColorSelected);
}
