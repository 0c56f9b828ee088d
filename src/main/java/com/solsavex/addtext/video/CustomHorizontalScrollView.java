/*
 * Horizontal scroll view that keeps the editor's fontList scrolled with it and turns single taps
 * into range edits on the host RangeEditor. A tap is mapped to a character index. Inside the
 * selected range it either shows a cut popup for the word or character under the tap, or refreshes
 * the editor. Outside that range it adds a free one-character range. Both behaviours need the
 * listener to be a ScrollSelectionListener, whose host is the state they share. Clearing
 * touchEnabled turns off scrolling and tap handling together.
 */
package com.solsavex.addtext.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import app.editor.ProjectEditor;
import app.editor.overlay.OverlayManager;
import app.editor.overlay.EditorUtils;
import app.editor.panels.RangeEditor;
import app.editor.panels.ScrollSelectionListener;
import com.velvavo.videoeditor.R;

import java.util.Iterator;
import java.util.Map;

/**
 * A custom HorizontalScrollView that notifies a listener of scroll changes and supports enabling/disabling touch events.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

    /**
     * Fed only from onInterceptTouchEvent, so it sees just the events the framework routes through
     * interception.
     */
    public final GestureDetector gestureDetector;
    public boolean touchEnabled = true;
    /**
     * Wherever the listener is used it is cast to ScrollSelectionListener, so any other
     * implementation throws ClassCastException.
     */
    public ScrollChangeListener scrollChangeListener;
    public int lastScrollX;

    /**
     * Interface to be notified when the scroll position changes.
     */
    public interface ScrollChangeListener {
        /**
         * The cut popup calls this with the clamped cut bounds, the selected range bounds and the
         * Boolean the popup passes on click.
         */
        void onRangeSelected(int[] newRange, int[] currentRange, Boolean hasThumb);
    }

    public CustomHorizontalScrollView(Context context) {
        this(context, null);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Use a GestureDetector to handle single taps.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                ScrollChangeListener listener = scrollChangeListener;
                if (listener != null) {
                    float x = event.getX();
                    ScrollSelectionListener selectionListener = (ScrollSelectionListener) listener;
                    try {
                        RangeEditor editor = selectionListener.host;
                        // Drop the first pending range before handling the tap.
                        if (editor.fullRange) {
                            editor.fullRange = false;
                            Iterator<Map.Entry<String, RangeEditor.StyledRange>> iterator = editor.rangeMap.entrySet().iterator();
                            if (iterator.hasNext()) {
                                Map.Entry<String, RangeEditor.StyledRange> entry = iterator.next();
                                iterator.remove();
                                editor.rangeView.removeThumb(entry.getKey());
                            }
                        }
                        // Character index under the tapped position.
                        int index = (int) ((editor.fontList.computeHorizontalScrollOffset() + x - editor.fontList.getPaddingLeft()) / editor.charWidth);
                        int[] rangeBounds = editor.parseRange(editor.selectedKey);
                        // A null result means no selected range. Both bounds are inclusive, so a
                        // tap on the end index counts as inside.
                        if (rangeBounds != null && index >= rangeBounds[0] && index <= rangeBounds[1]) {
                            // Ranges of six or more characters get a cut popup unless the editor
                            // is in style mode. Other ranges just refresh.
                            if (editor.rangeType != R.id.range_style && rangeBounds[1] - rangeBounds[0] >= 6) {
                                String[] words = TextUtils.split(editor.document.text.substring(rangeBounds[0], rangeBounds[1]), "\\s+");
                                int[] cutBounds;
                                // Text with several whitespace-separated words cuts the word at
                                // the tap, otherwise a single character.
                                if (words != null && words.length > 1) {
                                    cutBounds = RangeEditor.wordRangeAt(editor, index);
                                } else {
                                    cutBounds = new int[]{index, index + 1};
                                }
                                // Clamping keeps the cut inside the selection: word bounds [3, 9]
                                // in range [5, 15] become [5, 9].
                                cutBounds[0] = Math.max(rangeBounds[0], cutBounds[0]);
                                cutBounds[1] = Math.min(cutBounds[1], rangeBounds[1]);
                                // A tap on the end index gives [15, 16], which clamps to the empty
                                // [15, 15], so no popup is shown.
                                if (cutBounds[0] < cutBounds[1]) {
                                    String cutText = editor.document.text.substring(cutBounds[0], cutBounds[1]);
                                    int popupY = EditorUtils.getScreenLocation(editor.rangeView)[1];
                                    View view = EditorUtils.createPopupButton(editor.rangeView.getContext(), (int) x, popupY, cutText, R.drawable.ic_cut_custom,
                                            clicked -> selectionListener.onRangeSelected(cutBounds, rangeBounds, clicked));
                                    ((ProjectEditor) editor.host).overlayParent.addAnimatedView(view, false);
                                }
                            } else {
                                RangeEditor.postRefresh(editor);
                            }
                        } else if (editor.rangeType == R.id.range_style || editor.isFree(new RangeEditor.StyledRange(index * editor.charWidth, editor.charWidth, null, null))) {
                            String key = editor.rangeKey(index, 1);
                            int width = editor.charWidth;
                            RangeEditor.StyledRange range = new RangeEditor.StyledRange(index * width, width, "", key);
                            // Checked again with the keyed range, so style mode also adds a range
                            // only where it fits.
                            if (editor.isFree(range)) {
                                editor.putRange(key, range);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure is reported rather than rethrown, so a bad tap does not
                        // break touch handling.
                        OverlayManager.reportError(e);
                    }
                }
                return false; // Return false to allow other touch handlers to process the event.
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves every event to children and keeps the detector from seeing it.
        if (!touchEnabled)
            return false;
        // Pass the touch event to the gesture detector to check for gestures.
        gestureDetector.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onScrollChanged(int x, int y, int x1, int y1) {
        super.onScrollChanged(x, y, x1, y1);
        if (scrollChangeListener != null) {
            // The difference moves fontList to this view's position: scrollX 300 against an offset
            // of 260 scrolls it by 40.
            final int scrollOffset = getScrollX() - ((ScrollSelectionListener) scrollChangeListener).host.fontList.computeHorizontalScrollOffset();
            ((ScrollSelectionListener) scrollChangeListener).host.fontList.scrollBy(scrollOffset, 0);
        }
        lastScrollX = getScrollX();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only process touch events if touch is enabled.
        if (touchEnabled)
            return super.onTouchEvent(ev);
        // With touch disabled the view neither scrolls nor consumes the event.
        return false;
    }

    /**
     * Registers a listener to receive scroll change notifications.
     *
     * @param listener The listener to be notified.
     */
    public void setScrollChangeListener(ScrollChangeListener listener) {
        // Any listener that is not a ScrollSelectionListener fails with ClassCastException on the
        // next tap or scroll.
        this.scrollChangeListener = listener;
    }

    /**
     * Enables or disables touch interaction for this scroll view.
     */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

}
