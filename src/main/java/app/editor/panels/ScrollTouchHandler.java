package app.editor.panels;

import android.view.MotionEvent;
import android.view.View;

import com.solsavex.addtext.video.CustomHorizontalScrollView;

/**
 * OnTouchListener that claims touches near the edges of the horizontal scroll area
 * and forwards them, shifted by the scroll offset, to the range view.
 */
public class ScrollTouchHandler implements View.OnTouchListener {
    public final RangeEditor host;
    public boolean consuming;
    public int scrollOffset;
    public final int threshold;
    public final CustomHorizontalScrollView scrollView;

    public ScrollTouchHandler(RangeEditor host, int threshold, CustomHorizontalScrollView scrollView) {
        this.host = host;
        this.threshold = threshold;
        this.scrollView = scrollView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // claim the touch if a forwarded gesture is in progress or it lands near either edge
        boolean nearLeft = event.getX() < threshold;
        // The right edge is tested in scrolled content coordinates against the range view's width.
        boolean nearRight = (event.getX() + scrollView.getScrollX()) >= host.rangeView.getWidth();
        if (!consuming && !nearLeft && !nearRight) {
            return false;
        }

        // The offset is fixed on the first consumed frame and kept for the whole gesture, even if
        // the view scrolls.
        if (!consuming) {
            // first consumed frame — capture the current scroll offset and which edge was hit
            consuming = true;
            // The left edge wins when both edges are hit. Left subtracts threshold, right
            // subtracts threshold/2. E.g. scrollX 300 and threshold 40 give a left offset of 260.
            int direction = (!nearLeft) ? threshold / 2 : threshold;
            scrollOffset = -direction + scrollView.getScrollX();
        }

        // translate the event into range view coordinates and forward it
        event.offsetLocation(scrollOffset, 0);
        host.rangeView.onTouchEvent(event);

        // reset the consume state on ACTION_UP or ACTION_CANCEL
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Events keep being forwarded until the gesture ends.
            consuming = false;
        }
        return true;
    }
}
