/*
 * Holds a color selection listener, a sticker, a preset color adapter and an int, and on run
 * passes all four unchanged to the static ColorPickerController.selectFromAdapter, on whichever
 * thread runs it.
 */
package app.editor.panels;

import app.overlay.text.Sticker;

/**
 * Captures the arguments of ColorPickerController.selectFromAdapter so the call can run later as a
 * Runnable.
 */
public final class EditorRunnable implements Runnable {

    private final ColorPickerController.ColorSelectionListener owner;

    private final Sticker state;

    private final PresetColorAdapter target;

    private final int width;

    public EditorRunnable(ColorPickerController.ColorSelectionListener listener, Sticker sticker, PresetColorAdapter overlay, int align) {
        this.owner = listener;
        this.state = sticker;
        this.target = overlay;
        this.width = align;
    }

    @Override
    public final void run() {
        ColorPickerController.selectFromAdapter(this.owner, this.state, this.target, this.width);
    }
}
