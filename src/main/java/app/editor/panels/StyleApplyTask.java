/*
 * All four arguments are fixed at construction and passed to selectItem unchanged and in the same
 * order on each run, so repeated runs repeat the same selection.
 */
package app.editor.panels;

import app.overlay.text.Sticker;

/**
 * Holds fixed arguments so ColorPickerController.selectItem runs only when this Runnable is run.
 */
public final class StyleApplyTask implements Runnable {
    private final ColorPickerController.ColorSelectionListener target;
    private final Sticker style;
    private final PresetColorAdapter holder;
    private final int index;

    public StyleApplyTask(ColorPickerController.ColorSelectionListener target, Sticker style,
                          PresetColorAdapter holder, int index) {
        this.target = target;
        this.style = style;
        this.holder = holder;
        this.index = index;
    }

    @Override
    public final void run() {
        // Nothing is checked here; null fields reach selectItem as they are.
        ColorPickerController.selectItem(
                target, style, holder, index
        );
    }
}
