package app.ui.colorpicker;

public interface SelectionListener {
    /**
     * Single callback carrying the color of a selected item.
     */
    void onItemSelected(int color);
}
