package app.editor.panels;

import com.android.rangeview.SplitRangeView;
import com.solsavex.addtext.video.CustomHorizontalScrollView;

/**
 * Listener for range selections in the horizontal scroll view.
 * Removes the selected range, adds a new one for the chosen span, selects it,
 * and re-adds the parts of the old range on either side of it.
 */
public class ScrollSelectionListener implements CustomHorizontalScrollView.ScrollChangeListener {

    public final RangeEditor host;

    public ScrollSelectionListener(RangeEditor host) {
        this.host = host;
    }

    @Override
    public void onRangeSelected(int[] newRange, int[] currentRange, Boolean hasThumb) {
        // Without a thumb or a selected range, only a refresh is posted.
        if (!hasThumb || this.host.selectedKey == null) {
            RangeEditor.postRefresh(this.host);
            return;
        }

        // retrieve the currently selected segment and its style before removing it
        RangeEditor.StyledRange currentSelection = RangeEditor.removeRange(this.host, this.host.selectedKey);

        // create a replacement range at the new position
        String key = RangeEditor.addRangeAt(this.host, currentSelection.color,
                newRange[0], newRange[1]);
        if (key != null) {
            // mark the new range's thumb as selected
            SplitRangeView.Thumb thumbAt = this.host.rangeView.findThumb(key);
            if (thumbAt != null) {
                thumbAt.selected = true;
                this.host.rangeView.invalidate();
            }
            // The new range is selected before the side pieces are added.
            this.host.rangeListener.onThumbSelected(key, true);

            // restore the parts of the original range on either side of the new one
            RangeEditor.addRangeAt(this.host, currentSelection.color,
                    currentRange[0], newRange[0]);
            RangeEditor.addRangeAt(this.host, currentSelection.color,
                    newRange[1], currentRange[1]);

            this.host.rangeView.invalidate();

        }
    }
}
