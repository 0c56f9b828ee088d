/*
 * Undoes and redoes a change to an overlay's time range by swapping the stored range with the
 * overlay's current one, then rebinds the overlay's range view on the timeline if one is shown.
 */
package app.history;

import android.os.Parcel;

import com.android.rangeview.SplitRangeView;

import app.editor.OverlayTimeline;
import app.overlay.text.LifeSpan;
import app.overlay.text.Sticker;

public class LayerOrderAction extends HistoryAction {
    public Sticker overlay;
    public LifeSpan previousValue;
    /**
     * When set, this must be an OverlayTimeline, since swapValue casts it to one.
     */
    public Listener canvasHolder;

    public LayerOrderAction(Sticker sticker, LifeSpan LifeSpan, Listener listener) {
        this.overlay = sticker;
        this.previousValue = LifeSpan;
        this.canvasHolder = listener;
    }

    public static final Creator<LayerOrderAction> CREATOR = new Creator<LayerOrderAction>() {
        @Override
        public LayerOrderAction createFromParcel(Parcel parcel) {
            return new LayerOrderAction();
        }

        @Override
        public LayerOrderAction[] newArray(int i) {
            return new LayerOrderAction[i];
        }
    };

    public LayerOrderAction() {

    }

    @Override
    public void undo() {
        swapValue();
    }

    @Override
    public void redo() {
        swapValue();
    }

    /**
     * Undo and redo share this swap because it toggles. With the overlay at range B and
     * previousValue A, undo leaves the overlay at A and stores B, and redo then restores B and
     * stores A.
     */
    public final void swapValue() {
        Sticker sticker = this.overlay;
        LifeSpan currValue = sticker.timeRange;
        sticker.timeRange = this.previousValue;
        if (this.canvasHolder != null) {
            Listener listener = this.canvasHolder;
            OverlayTimeline ref = (OverlayTimeline) listener;
            // Rebind the range view shown for this overlay, if there is one.
            SplitRangeView splitRangeView = ref.viewByOverlay.get(sticker);
            if (splitRangeView != null) {
                ref.bindRangeView(splitRangeView, sticker);
            }
        }
        this.previousValue = currValue;
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
    }

    public interface Listener {
    }
}
