/*
 * Behaves exactly as OverlayChangeAction, taking the starting snapshot when it is constructed.
 */
package app.history;

import app.overlay.text.Sticker;

public class OverlayAddAction extends OverlayChangeAction {
    public OverlayAddAction(Sticker sticker) {
        super(sticker);
    }
}
