/*
 * Keeps a horizontally scrolling thumbnail RecyclerView, a stack of overlay rows and the player
 * position in step on one shared pixel scale, where timelineWidth pixels span the playlist's total
 * duration. Stickers are packed first-fit into rows whose members never overlap in time.
 * rowGroups, rangeViews and rowOffsets are parallel lists indexed by row, and viewByOverlay maps
 * each sticker to its row view. Every scroll of the recycler arrives in onScrolled, which updates
 * scrollOffset, the position label and each row's scroll view. Dragging a thumb or picking an
 * edge-popup entry rewrites the sticker's time range in place and reports it to the callback with
 * a LayerOrderAction holding the previous range.
 */
package app.editor;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.ContextCompat;

import com.android.rangeview.SplitRangeView;
import com.velvavo.transcoder.App;
import com.velvavo.videoeditor.R;
import com.velvavo.views.DelegateHorizontalScrollView;
import com.velvavo.views.MyRecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.overlay.text.LifeSpan;
import app.overlay.text.Sticker;
import app.overlay.text.TextOverlay;
import app.history.LayerOrderAction;
import app.editor.overlay.EditorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as scroll listener for the recycler, player event listener, range listener and touch
 * listener for every row at once. The callback passed in must also implement EditorListener,
 * because edits are reported through a cast to it.
 */
@SuppressLint("ClickableViewAccessibility")
public class OverlayTimeline extends RecyclerView.OnScrollListener implements Player.EventListener, SplitRangeView.RangeListener,
        View.OnTouchListener, DelegateHorizontalScrollView.ScrollChangeListener, LayerOrderAction.Listener {
    /**
     * When true, onScrolled updates the recycler state but leaves the row scroll views and
     * rowOffsets untouched.
     */
    public boolean skipChildSync;

    /**
     * Pixel width that represents the whole playlist duration; every time-to-pixel conversion
     * divides by the total duration and multiplies by this.
     */
    public int timelineWidth;
    public EditorCallback scrollListener;
    public final MyRecyclerView recycler;
    /**
     * Row i of stickers; rangeViews.get(i) draws it and rowOffsets.get(i) tracks its scroll, so
     * the three lists must grow and shrink together. Once a second sticker joins a row, the row is
     * kept sorted by start time.
     */
    public ArrayList<List<Sticker>> rowGroups = new ArrayList<>();
    public ArrayList<SplitRangeView> rangeViews = new ArrayList<>();
    /**
     * Per-row horizontal offset, advanced by the same dx as scrollOffset in onScrolled.
     */
    public ArrayList<Integer> rowOffsets = new ArrayList<>();
    /**
     * Hint view shown while the timetable hint has not been dismissed; hidden and persisted by
     * hideGuide or by the first drag.
     */
    public final View rippleGuide;
    public Handler delayHandler = new Handler();

    /**
     * Adapter item count last seen by dataObserver; only a change in count triggers the delayed
     * resync.
     */
    public int itemCount;
    /**
     * Height of one overlay row, never below minRowHeight; updateScrollArea adds its offsets to
     * it.
     */
    public int overlayHeight;
    public ScrollView overlayScroll;
    public LinearLayout overlaysContainer;
    public TextView durationText;
    public TextView positionText;
    public View pointerView;

    public SimpleExoPlayer playerControl;
    /**
     * Current horizontal pixel offset of the recycler, kept at 0 or above by onScrolled;
     * scrollTimeMs turns it into milliseconds.
     */
    public int scrollOffset;
    public HashMap<Sticker, SplitRangeView> viewByOverlay = new HashMap<>();
    public final OverlayCallback callback;
    public PlaylistController playlist;
    /**
     * Enables reporting user scrolls to scrollListener.onProgressChanged.
     */
    public boolean autoScroll = true;
    /**
     * True only while onScrolled is applying a delta.
     */
    public boolean scrolling;
    public boolean dragging;
    /**
     * Set around scrolls started by this class so that onScrolled does not report them as user
     * progress.
     */
    public boolean programmaticScroll;
    /**
     * When set, the next setOverlaysVisible(true) re-aligns every row to scrollOffset.
     */
    public boolean needsScrollRestore;

    public int minRowHeight;
    public final View contentRoot;
    /**
     * Wall-clock time of the last negative-offset report; at most one report is sent per 5000 ms.
     */
    public long lastNegativeLogTime;
    /**
     * scrollOffset at ACTION_DOWN, compared at ACTION_UP to tell a tap from a scroll.
     */
    public int touchDownOffset;
    public MarkerDecoration touchTargets;
    public Handler hintHandler = new Handler();
    /** True only while a single tap on an overlay row clears the selection. */
    public boolean explicitTap;

    /**
     * Shows or hides the rows. When they are shown and a restore is pending, each row is aligned
     * to scrollOffset once its layout width has been applied.
     */
    public void setOverlaysVisible(boolean visible) {
        overlayScroll.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (needsScrollRestore && !rangeViews.isEmpty() && visible) {
            for (int a = 0; a < rangeViews.size(); a++) {
                SplitRangeView rangeView = rangeViews.get(a);
                // A HorizontalScrollView clamps scrollTo to its current content width, so the
                // runnable reposts itself until the measured width equals the requested layout
                // width.
                rangeView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (rangeView.getWidth() != rangeView.getLayoutParams().width) {
                            rangeView.post(this);
                        } else {
                            ((DelegateHorizontalScrollView)rangeView.getParent().getParent()).scrollTo(scrollOffset, 0);
                        }
                    }
                });
            }
            // The flag is cleared at once, before the posted runnables have run.
            needsScrollRestore = false;
        }
    }

    public interface OverlayCallback {

    }

    /**
     * Overwrites the sticker's start and end in place, redraws its thumb and reports the change
     * with an action holding the previous range. The copy must be taken before the fields are
     * overwritten, or the action would hold the new values.
     */
    public static void applyTimeRange(OverlayTimeline timeline, Sticker sticker, SplitRangeView rangeView, LifeSpan timeRange) {
        LifeSpan oldRange = sticker.timeRange.copy();
        sticker.timeRange.start = timeRange.start;
        sticker.timeRange.end = timeRange.end;
        timeline.bindRangeView(rangeView, sticker);
        OverlayCallback callback = timeline.callback;
        LayerOrderAction orderAction = new app.history.LayerOrderAction(sticker, oldRange, timeline);
        ((EditorListener)callback).onOverlayUpdated(sticker, orderAction);
    }

    /**
     * Maps milliseconds to timeline pixels by proportion. For example, width 1000 px, total 20000
     * ms and time 5000 ms give 250 px. A total of zero yields NaN or an infinity, which Math.round
     * turns into 0 or an extreme int.
     */
    public final int timeToPx(long time) {
        return Math.round(timelineWidth * time * 1f / playlist.getTotalDuration());
    }


    /**
     * Looks up the neighbour of sticker at its row index plus direction (-1 is left, 1 is right)
     * and returns it only if its range overlaps rangeToFind, with ranges treated as half-open. It
     * returns null when there is no neighbour or no overlap, and returns sticker itself when the
     * sticker has no view or is missing from its row; callers treat that self-return as an error.
     * For example, in row [A 0–2000, B 3000–5000], B searching left with 1000–5000 gets A, since 0
     * < 5000 and 1000 < 2000.
     */
    public final Sticker findOverlappingSibling(Sticker sticker, LifeSpan rangeToFind, int direction) {
        SplitRangeView rangeView = viewByOverlay.get(sticker);
        if (rangeView != null) {
            int index = rangeViews.indexOf(rangeView);
            if (index >= 0) {
                List<Sticker> row = rowGroups.get(index);
                for (Sticker needle : row)
                    if (needle == sticker) {
                        // neighbour in the given direction, if it overlaps the range
                        int index1 = row.indexOf(needle) + direction;
                        if (index1 >= 0 && index1 < row.size()) {
                            LifeSpan range = row.get(index1).timeRange;
                            boolean overlaps = range.start < rangeToFind.end && rangeToFind.start < range.end;
                            if (overlaps) {
                                return row.get(index1);
                            }
                        }
                        return null;
                    }
                // Reached only when the view is known but the sticker is absent from the matching
                // row list; the case is recorded and sticker is returned.
                FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("not found in array"));
            }
        }
        return sticker;
    }

    /**
     * Rows are always inserted as container child 1, so child 1 is the most recently added row.
     * Its measured height raises overlayHeight and minRowHeight but never lowers them. The scroll
     * view height is set only while it is still WRAP_CONTENT, so later calls leave an explicit
     * height alone.
     */
    public final void updateOverlayHeight() {
        if (overlaysContainer.getChildCount() > 1) {
            minRowHeight = overlayHeight = Math.max(overlaysContainer.getChildAt(1).getHeight(), minRowHeight);
            //place scroll view just under video pane
            if (overlayScroll.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT)
                overlayScroll.getLayoutParams().height = overlayHeight;
        }
    }

    /**
     * Resizes the overlay scroll area to overlayHeight plus offset, adding one more rowHeight
     * while dragging or splitting; for example 120 + 40 + 60 gives 220 when dragging. Layout is
     * requested only when the height actually changes, and the sticker's row is then brought into
     * view after that layout.
     */
    public void updateScrollArea(int offset, int rowHeight, boolean split, Sticker sticker) {
        final int newHeight;
        if (dragging || split)
            newHeight = overlayHeight + offset + rowHeight;
        else {
            newHeight = overlayHeight + offset;
        }

        if (newHeight != overlayScroll.getLayoutParams().height) {
            overlayScroll.getLayoutParams().height = newHeight;
            overlayScroll.requestLayout();
            if (sticker != null) {
                overlayScroll.post(() -> ensureVisibleCorrectRow(sticker));
            }
        }
        // The first drag counts as having seen the hint: it is logged, its pending auto-hide is
        // cancelled, and the flag is stored so that addRangeView does not show it again.
        if (dragging && rippleGuide.getVisibility() == View.VISIBLE) {
            Analytics.logEvent("table_guided");
            hintHandler.removeCallbacksAndMessages(null);
            rippleGuide.setVisibility(View.GONE);
            FeatureFlags.instance.timetableHint = true;
            FeatureFlags.instance.getPreferences().edit().putBoolean("timetable_hint", true).apply();
        }
    }

    /**
     * Resyncs the labels and scroll position when the adapter's item count changes; notifications
     * with an unchanged count are ignored.
     */
    public RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (recycler.getAdapter() == null)
                return;
            // wait for the RecyclerView layout before syncing the scroll offset
            int newCount = recycler.getAdapter().getItemCount();
            if (itemCount != newCount) {
                itemCount = newCount;
                // The 80 ms delay lets the RecyclerView lay out the new items before
                // computeHorizontalScrollOffset is read.
                recycler.postDelayed(() -> {
                    durationText.setText(formatTime(playlist.getTotalDuration()));
                    positionText.setText(formatTime(playlist.globalPositionOf(playerControl)));
                    // Every scrollBy below re-enters onScrolled, which must not report these moves
                    // as user progress.
                    programmaticScroll = true;

                    // try to get correct size
                    int offset = recycler.computeHorizontalScrollOffset();
                    // When the offset reads 0, a 1 px scroll is made and the offset is read again;
                    // that scroll also passes through onScrolled.
                    if (offset == 0) {
                        recycler.scrollBy(1, 0);
                        offset = recycler.computeHorizontalScrollOffset();
                    }
                    // For example, a recycler offset of 300 with scrollOffset 280 passes 20 to
                    // accumulateScroll and sets scrollOffset to 300.
                    if (offset > 0) {
                        recycler.accumulateScroll(offset - scrollOffset, 0);
                        scrollOffset = offset;
                    }

                    // Finally moves the recycler to the player's position, for example from 300 to
                    // 500 px with scrollBy(200, 0).
                    int rightOffset = playbackPx();
                    if (rightOffset != scrollOffset)
                        recycler.scrollBy(rightOffset - scrollOffset, 0);
                    programmaticScroll = false;
                }, 80);
            }
        }
    };

    /**
     * Looks up its views from the activity and registers itself as player listener, recycler
     * scroll and touch listener, and adapter observer. The recycler must already have an adapter,
     * since its item count is read here. Rows start out 4 dp plus the span_height dimension tall.
     */
    public OverlayTimeline(Activity activity, SimpleExoPlayer playerControl, MyRecyclerView recycler, int timelineWidth,
                    OverlayCallback callback, PlaylistController playlist, EditorCallback scrollListener, MarkerDecoration touchTargets) {
        contentRoot = activity.findViewById(android.R.id.content);
        this.playlist = playlist;
        this.playerControl = playerControl;
        this.timelineWidth = timelineWidth;
        this.callback = callback;
        overlaysContainer = activity.findViewById(R.id.overlays_container);
        positionText = activity.findViewById(R.id.content_position);
        durationText = activity.findViewById(R.id.content_duration);
        overlayScroll = activity.findViewById(R.id.overlay_scroll);
        pointerView = activity.findViewById(R.id.video_pointer_view);
        rippleGuide = activity.findViewById(R.id.ripple_guide);
        this.scrollListener = scrollListener;
        this.touchTargets = touchTargets;

        positionText.setText(formatTime(0));
        durationText.setText(formatTime(playlist.getTotalDuration()));
        this.playerControl.addListener(this);

        this.recycler = recycler;
        recycler.addOnScrollListener(this);

        recycler.setOnTouchListener(this);
        StorageUtils.dpToPx(activity, 160.0F);
        int spanHeight = activity.getResources().getDimensionPixelSize(R.dimen.span_height);
        minRowHeight = overlayHeight = StorageUtils.dpToPx(activity, 4.0F) + spanHeight;
        itemCount = recycler.getAdapter().getItemCount();
        recycler.getAdapter().registerAdapterDataObserver(dataObserver);
    }

    /**
     * Inverse of timeToPx applied to scrollOffset: width 1000 px, total 20000 ms and offset 250 px
     * give 5000 ms.
     */
    public long scrollTimeMs() {
        return Math.round(playlist.getTotalDuration() * scrollOffset * 1d / timelineWidth);
    }

    /**
     * Idle confirms the scroll and settling (a fling) cancels it; the dragging state reports
     * nothing.
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            scrollListener.onConfirm();
        } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            scrollListener.onCancel();
        }
    }

    // Can be called with a dx that would move the offset below zero.
    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if (dx == 0) {
            return;
        }
        // When dx would push scrollOffset below 0, dx is rebuilt from the recycler's own offset.
        // For example, scrollOffset 30 with dx -50 becomes -30 when the recycler reads 0, or -20
        // when it reads 10.
        if (scrollOffset + dx < 0) {
            // we should not rewind too back, but report
            long now = System.currentTimeMillis();
            int offset = recyclerView.computeHorizontalScrollOffset();
            String op = "";
            // Reports are throttled to one per 5000 ms. Each carries the child count, the first
            // child's left edge and width, and the player description.
            if (now - lastNegativeLogTime > 5000) {
                op = recyclerView.getChildCount()+" ";
                if (recyclerView.getChildCount() > 0)
                    op += recyclerView.getChildAt(0).getLeft()+" "+recyclerView.getChildAt(0).getWidth();
                FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("onScrolled called with negative value rvOff:" + offset + " RV:" + op + " cmp:" + scrollOffset+" dx:"+dx+ playlist.describePlayer()));
                lastNegativeLogTime = now;
            }
            // keep the offset from going below zero
            if (offset > 0) {
                dx = offset - scrollOffset;
            } else {
                dx = -scrollOffset;
            }
        }
        // The recycler, scrollOffset and every row all receive the same, possibly corrected, dx.
        recycler.accumulateScroll(dx, dy);

        scrolling = true;
        scrollOffset += dx;

        positionText.setText(formatTime(scrollTimeMs()));
        if (skipChildSync) {
            // child rows are not synced in this mode
        } else {
            // Each row's grandparent is its horizontal scroll view; the row's entry in rowOffsets
            // moves by the amount scrolled.
            for (int a = 0; a < rangeViews.size(); a++) {
                ((HorizontalScrollView)rangeViews.get(a).getParent().getParent()).scrollBy(dx, 0);
                rowOffsets.set(a, rowOffsets.get(a) + dx);
            }
        }
        // Only user scrolls reach the listener: neither programmatic scrolls from this class nor
        // scrolls in the settling state.
        if (autoScroll && !programmaticScroll && recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_SETTLING) {
            scrollListener.onProgressChanged(dx);
        }
        scrolling = false;
    }

    /**
     * Registers the sticker's view and adds a thumb at its pixel start and length. Text overlays
     * show their text; other stickers are drawn as a filled rounded rectangle, with a stroke
     * outline while selected. The thumb is added only when the range view reports room for it.
     */
    public final void addRangeView(SplitRangeView rangeView, Sticker sticker) {
        viewByOverlay.put(sticker, rangeView);
        final int fillColor = ContextCompat.getColor(rangeView.getContext(), R.color.color_2);
        final int strokeWidth = StorageUtils.dpToPx(2.0F);
        final int radius = StorageUtils.dpToPx(4.0F);
        final Paint rectPatkr = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectPatkr.setStyle(Paint.Style.STROKE);
        rectPatkr.setColor(EditorUtils.getThemeColor(rangeView.getContext(), R.attr.themeElementColor));
        rectPatkr.setStrokeWidth(strokeWidth);
        final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(fillColor);

        String text = sticker instanceof TextOverlay ? ((TextOverlay)sticker).text : "";
        // For example, width 1000 px and total 20000 ms turn 2000–6000 ms into start 100 px and
        // length 200 px.
        int start = timeToPx(sticker.timeRange.start);
        int end = timeToPx(sticker.timeRange.end);
        int length = end - start;

        if (sticker instanceof TextOverlay) {
            SplitRangeView.Thumb newThumb = new SplitRangeView.Thumb(start, length, text, sticker);
            if (rangeView.isFree(newThumb))
                rangeView.thumbs.add(newThumb);
        } else {
            SplitRangeView.Thumb newThumb = new SplitRangeView.Thumb(start, length, "", sticker) {
                @Override
                public boolean drawCustom(Canvas canvas, RectF visibleRect) {
                    canvas.drawRoundRect(visibleRect,radius, radius, p);
                    if (selected) {
                        canvas.drawRoundRect(visibleRect, radius, radius, rectPatkr);
                    }
                    return true;
                }
            };
            if (rangeView.isFree(newThumb))
                rangeView.thumbs.add(newThumb);
        }

        // The hint appears only while it has never been dismissed and more than one row exists; it
        // hides itself after 4000 ms.
        if (!FeatureFlags.instance.timetableHint && rangeViews.size() > 1) {
            // place tip in free space
            int viewWidth = overlaysContainer.getMeasuredWidth();
            // viewWidth / 2 - scrollOffset maps timeline pixels to container x, treating the
            // centre as the current scroll position; for example, 1080 px wide, offset 200 and end
            // 500 give 880. If that passes the right edge, the hint goes left of the thumb's
            // start, a further 48 dp over.
            int rightX = viewWidth / 2 - scrollOffset + end + 40;

            if (rightX > viewWidth)
                rightX = (viewWidth / 2) - scrollOffset + start - 40 - StorageUtils.dpToPx(App.application, 48.0F);
            rippleGuide.setVisibility(View.VISIBLE);
            rippleGuide.setTranslationX(rightX);
            hintHandler.postDelayed(this::hideGuide, 4000);
        }
    }

    /**
     * Puts the sticker in the first row where it overlaps nothing, or creates a new row. Ranges
     * are half-open, so 0–2000 and 2000–4000 can share a row.
     */
    public void addOverlay(Sticker sticker) {
        // scan an overlap
        List<Sticker> row = null;
        for (List<Sticker> overlays : rowGroups) {
            boolean overlap = false;
            for (Sticker test : overlays) {
                boolean overlaps = test.timeRange.start < sticker.timeRange.end && sticker.timeRange.start < test.timeRange.end;
                if (overlaps) {
                    overlap = true;
                    break;
                }
            }
            if (!overlap) {
                row = overlays;
                break;
            }
        }
        // A new row is appended to the three parallel lists but inserted as container child 1, so
        // higher indices appear higher on screen and the newest row sits on top.
        if (row == null) {
            ArrayList<Sticker> newRow = new ArrayList<>();
            newRow.add(sticker);
            rowGroups.add(newRow);
            // Called before the new view is added, so it measures the previous top row.
            updateOverlayHeight();
            DelegateHorizontalScrollView scrollView = (DelegateHorizontalScrollView)
                LayoutInflater.from(overlaysContainer.getContext()).inflate(R.layout.horizontal_scroll_v, overlaysContainer, false);
            overlaysContainer.addView(scrollView, 1);
            // Uses the same side padding as the recycler, so pixel 0 in a row lines up with pixel
            // 0 in the recycler.
            scrollView.setPadding(recycler.getPaddingLeft(), 0, recycler.getPaddingRight(), 0);
            scrollView.setOnTouchListener(this);
            scrollView.setScrollChangeListener(this);
            final SplitRangeView rangeView = scrollView.findViewById(R.id.split_range);
            rangeView.setInfoPadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, overlaysContainer.getContext().getResources().getDisplayMetrics()));
            rangeView.getLayoutParams().width = timelineWidth;
            rangeView.listener = this;
            // start the new row at the current offset
            scrollView.targetScrollX = scrollOffset;
            scrollView.restoreScrollRunnable.run();
            rowOffsets.add(scrollOffset);
            rangeViews.add(rangeView);
            // The new row holds only this sticker, so this adds a single thumb.
            for (Sticker sticker1 : rowGroups.get(rangeViews.size() - 1))
                addRangeView(rangeView, sticker1);
            // scroll to the top where the new row is
            if (rangeViews.size() > 1) {
                overlayScroll.scrollTo(0, 0);
            }
        } else {
            // The following sort keeps neighbours adjacent by start time, which
            // findOverlappingSibling relies on when it looks at index plus or minus one.
            row.add(sticker);
            // sort array of timecodes
            Collections.sort(row, (o1, o2) -> Long.compare(o1.timeRange.start, o2.timeRange.start));
            final int index = rowGroups.indexOf(row);
            SplitRangeView rangeView = rangeViews.get(index);
            addRangeView(rangeView, sticker);

            scrollToRow(index);
        }
    }

    /**
     * Toggles the selected flag of the sticker's thumb and redraws it; null or unknown stickers
     * are ignored.
     */
    public void setHighlighted(Sticker sticker, boolean highlighted) {
        if (sticker == null) return;
        int index = findRowIndex(sticker);
        if (index >= 0) {
            SplitRangeView view = rangeViews.get(index);
            SplitRangeView.Thumb thumb = view.findThumb(sticker);
            if (thumb != null) {
                thumb.selected = highlighted;
                view.invalidate();
            }
        }
    }

    /**
     * Rows are stacked in reverse index order, so row index sits (size - index - 1) row heights
     * from the top. If its bottom edge lies below the visible height, or less than one row height
     * below the top, the scroll view glides to the row's top. For example, 5 rows of 100 px, index
     * 0, scrollY 0 and height 250 give 500, so it scrolls to 400.
     */
    public final void scrollToRow(int index) {
        if (minRowHeight > 0) {
            int outOffset = (rangeViews.size() - index) * minRowHeight - overlayScroll.getScrollY();
            if (outOffset > overlayScroll.getHeight() || outOffset < minRowHeight) {
                overlayScroll.smoothScrollTo(0, (rangeViews.size() - index - 1) * minRowHeight);
            }
        }
    }

    /**
     * Posting with a delay of 0 still defers the scroll until after the current message, such as a
     * pending layout pass.
     */
    public void ensureVisibleCorrectRow (Sticker sticker) {
        if (sticker == null)
            return;
        int rowIndex = findRowIndex(sticker);
        if (rowIndex >= 0)
            delayHandler.postDelayed(() -> scrollToRow(rowIndex), 0);
    }

    // called from thumb
    @Override
    public void onRangeChanged(Object key, float start, float end) {
        // Converts the thumb's fractional start and end into milliseconds; for example, 0.25 and
        // 0.5 of 20000 ms give 5000 and 10000. Unchanged values are ignored, so no action is
        // reported.
        if (key instanceof Sticker) {
            Sticker sticker = (Sticker)key;
            long iStart = Math.round(start * playlist.getTotalDuration());
            long iEnd = Math.round(end * playlist.getTotalDuration());
            if (sticker.timeRange.start != iStart || sticker.timeRange.end != iEnd) {
                LifeSpan backupSpan = sticker.timeRange.copy();
                sticker.timeRange.update(iStart, iEnd);
                LayerOrderAction orderAction = new app.history.LayerOrderAction(sticker, backupSpan, this);
                ((EditorListener)callback).onOverlayUpdated(sticker, orderAction);
                // Until the edge hint has been shown once, the first extension of the end opens
                // the right-edge popup; failing that, an earlier start opens the left-edge one.
                if (!FeatureFlags.instance.edgeHintShown) {
                    if (backupSpan.end < sticker.timeRange.end) {
                        onEdgeTapped(sticker, 1);
                        FeatureFlags.instance.setEdgeHintShown(true);
                    } else if (backupSpan.start > sticker.timeRange.start) {
                        onEdgeTapped(sticker, 0);
                        FeatureFlags.instance.setEdgeHintShown(true);
                    }
                }
            }
        }
    }

    @Override
    public void onEdgeTapped(Object key, int direction) {
        // Builds a popup for one edge of the sticker: direction 0 is the start and 1 is the end.
        // Its entries move the edge to the playlist boundary or to the playhead. Nothing opens
        // when neither entry applies or the sticker has no view.
        if (key instanceof Sticker) {
            PopupItemAdapter adapter;
            final Sticker sticker = (Sticker)key;
            final SplitRangeView rangeView = viewByOverlay.get(key);
            if (rangeView == null)
                return;
            int displacement = 0;
            ListPopupWindow popupWindow = new ListPopupWindow(App.application, null, R.attr.listPopupWindowStyle, 0);
            AdapterView.OnItemClickListener clickListener = null;
            ArrayList<PopupItemAdapter.PopupItem> items = new ArrayList<>();
            LifeSpan timeRange = sticker.timeRange;
            final long start = timeRange.start;
            final long end = timeRange.end;
            final long position = playlist.getGlobalPosition();
            if (direction == 0) {
                // Pixel distance from the playhead to the edge, used as the popup's horizontal
                // offset from its anchor.
                displacement = timeToPx(start - position);
                if (start > 0)
                    items.add(new PopupItemAdapter.PopupItem(R.string.gen_send, R.drawable.ic_horizontal_align_left));
                // The playhead entry needs a position inside [start, end) other than start itself;
                // its icon depends on whether the playhead is after start.
                if (position >= 0 && position != start && position < end)
                    items.add(new PopupItemAdapter.PopupItem(R.string.gen_position, position > start ? R.drawable.ic_last_page_black_24dp : R.drawable.ic_first_page_black_24dp));
                clickListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                        // process update as if we would drag edge, check neighbors
                        LifeSpan newTimeRange;
                        // The item id is compared with R.string.gen_send, and any other id uses
                        // the playhead. For example, start 3000, end 8000 and the boundary entry
                        // give 0–8000 before neighbour limiting.
                        if (id == R.string.gen_send)
                            newTimeRange = LifeSpan.create(0, end);
                        else
                            newTimeRange = LifeSpan.create(position, end);
                        // A found left neighbour caps the new start at that neighbour's end,
                        // keeping the row free of overlaps; a self-return from the lookup is only
                        // logged and nothing changes.
                        Sticker newSticker = findOverlappingSibling(sticker, newTimeRange, -1);
                        if (newSticker == sticker) {
                            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("getOverlappingSibling: Left - internal state error"));
                        } else {
                            if (newSticker != null) {
                                // limit to found sibling
                                newTimeRange.update(newSticker.timeRange.end, newTimeRange.end);
                            }
                            applyTimeRange(OverlayTimeline.this, sticker, rangeView, newTimeRange);
                        }
                        popupWindow.dismiss();
                    }
                };
            }
            if (direction == 1) {
                // For the end edge, the playhead may lie beyond end and so extend it, but it must
                // be after start.
                displacement = timeToPx(end - position);
                if (end < playlist.getTotalDuration())
                    items.add(new PopupItemAdapter.PopupItem(R.string.gen_send, R.drawable.ic_horizontal_align_right));
                if (position >= 0 && position > start && position != end)
                    items.add(new PopupItemAdapter.PopupItem(R.string.gen_position, position > end ? R.drawable.ic_last_page_black_24dp : R.drawable.ic_first_page_black_24dp));
                final long start1 = start;
                clickListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                        LifeSpan newTimeRange;
                        if (id == R.string.gen_send)
                            newTimeRange = LifeSpan.create(start1, playlist.getTotalDuration());
                        else
                            newTimeRange = LifeSpan.create(start1, position);
                        // An overlapping right neighbour caps the new end at its start; for
                        // example, extending 3000–8000 to 20000 next to a sibling starting at
                        // 12000 ends at 12000.
                        Sticker newSticker = findOverlappingSibling(sticker, newTimeRange, 1);
                        if (newSticker == sticker) {
                            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("getOverlappingSibling: Right - internal state error"));
                        } else {
                            if (newSticker != null) {
                                // limit to found sibling
                                newTimeRange.update(newTimeRange.start, newSticker.timeRange.start);
                            }
                            applyTimeRange(OverlayTimeline.this, sticker, rangeView, newTimeRange);
                        }
                        popupWindow.dismiss();
                    }
                };
            }
            // With no applicable entry, the popup object is dropped without being shown.
            if (items.isEmpty())
                return;
            else
                adapter = new PopupItemAdapter(App.application, R.layout.time_popup_l);
            adapter.addAll(items);

            // find longest item as sample
            String maxString = "";
            // The popup width is the width of the longest label at the popup text size, plus 50
            // dp.
            for (PopupItemAdapter.PopupItem item : items) {
                String itemString = App.application.getResources().getString(item.textRes);
                if (itemString.length() > maxString.length()) {
                    maxString = itemString;
                }
            }
            TextPaint p = new TextPaint();
            p.setTextSize(App.application.getResources().getDimension(R.dimen.popup_text_s));
            int textWidth = (int)p.measureText(maxString);
            int finalWidth = textWidth + StorageUtils.dpToPx(App.application, 50.0F);

            // show menu, kept near its timeline row
            Rect anchorRect = new Rect();
            // The vertical offset is taken from the row's on-screen top, so the list, anchored on
            // the position label, opens near that row.
            rangeView.getGlobalVisibleRect(anchorRect);
            popupWindow.setVerticalOffset(-(contentRoot.getHeight() + 20 - anchorRect.top));

            Drawable bg = ContextCompat.getDrawable(App.application, R.drawable.popup_background);
            popupWindow.setBackgroundDrawable(bg);
            popupWindow.setContentWidth(finalWidth);
            popupWindow.setDropDownGravity(Gravity.START);
            popupWindow.setHorizontalOffset(displacement);
            popupWindow.setAdapter(adapter);
            popupWindow.setAnchorView(positionText);
            popupWindow.setOnItemClickListener(clickListener);
            popupWindow.setModal(true);
            // show() can throw BadTokenException when the window is no longer valid; in that case
            // the popup is skipped.
            try {
                popupWindow.show();
            } catch (WindowManager.BadTokenException ignore) {}
        }
    }

    @Override
    public void onThumbSelected(Object key, boolean isLongLick) {
        dragging = true;
        if (key instanceof Sticker)
            ((EditorListener)callback).onOverlayClicked((Sticker)key, isLongLick);
        dragging = false;
    }

    /**
     * Pushes the sticker's current range, converted to pixels, into its thumb; applyTimeRange and
     * setTimelineWidth rely on this after changing a range or the width.
     */
    public final void bindRangeView(SplitRangeView rangeView, Sticker sticker) {
        int start = timeToPx(sticker.timeRange.start);
        int end = timeToPx(sticker.timeRange.end);
        int length = end - start;
        rangeView.setThumbBounds(sticker, start, length);
    }

    /**
     * Removes the sticker from the map, from its row and from its thumb. A row left empty is
     * dropped from all three parallel lists, and its scroll view is removed from the container.
     */
    public void removeOverlay(Sticker sticker) {
        viewByOverlay.remove(sticker);
        int index = findRowIndex(sticker);
        if (index >= 0) {
            rowGroups.get(index).remove(sticker);
            rangeViews.get(index).removeThumb(sticker);
            if (rowGroups.get(index).isEmpty()) {
                SplitRangeView range = rangeViews.get(index);
                if (range != null) {
                    HorizontalScrollView scrollView = (HorizontalScrollView)range.getParent().getParent();
                    if (scrollView != null) {
                        // Measures child 1 before the row's view is removed.
                        updateOverlayHeight();
                        range.listener = null;
                        scrollView.setOnTouchListener(null);
                        rangeViews.remove(index);
                        rowOffsets.remove(index);
                        overlaysContainer.removeView(scrollView);
                    }
                }
                rowGroups.remove(index);
            }
        }
    }

    /**
     * Linear identity search over all rows; returns -1 when the sticker is in none.
     */
    public final int findRowIndex(Sticker sticker) {
        for (List<Sticker> overlays : rowGroups)
            for (Sticker test : overlays)
                if (test == sticker)
                    return rowGroups.indexOf(overlays);
        return -1;
    }

    /**
     * Below an hour it shows minutes, seconds and tenths, so 75300 ms gives "01:15:3". From an
     * hour on it shows hours, minutes and seconds, so 3723000 gives "01:02:03". Hours wrap at 24.
     */
    public final String formatTime(long time) {
        int millis = (int) (time % 1000 / 100);
        int seconds = (int) (time / 1000 % 60);
        int minutes = (int) (time / 1000 / 60 % 60);
        int hours = (int) (time / 1000 / 3600 % 24);
        if (hours == 0) {
            return String.format(Locale.US, "%02d:%02d:%01d", minutes, seconds, millis);
        } else {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
    }

    /**
     * Hides the hint and stores the flag so that addRangeView does not show it again.
     */
    public final void hideGuide() {
        rippleGuide.setVisibility(View.GONE);
        FeatureFlags.instance.timetableHint = true;
        FeatureFlags.instance.getPreferences().edit().putBoolean("timetable_hint", true).apply();
    }
    
    /**
     * Applies a new total width to every row, clamps scrollOffset to it without rescaling, and
     * rebinds each thumb. For example, going from 2000 to 1000 px with offset 1500 moves the
     * offset to 1000 and passes -500 to the recycler.
     */
    public void setTimelineWidth(int timelineWidth) {
        this.timelineWidth = timelineWidth;
        for (SplitRangeView rangeView : rangeViews) {
            rangeView.getLayoutParams().width = this.timelineWidth;
            rangeView.requestLayout();
        }
        int oldOffset = scrollOffset;
        scrollOffset = Math.min(scrollOffset, this.timelineWidth);
        recycler.accumulateScroll(scrollOffset - oldOffset, 0);
        int childId = 0;
        // childId counts rows, so it indexes rangeViews in step with rowGroups; a row without a
        // view is reported instead of bound.
        for (List<Sticker> overlays : rowGroups) {
            for (int n = overlays.size(); --n >= 0; ) {
                Sticker sticker = overlays.get(n);
                if (childId < rangeViews.size()) {
                    final SplitRangeView rangeView = rangeViews.get(childId);
                    bindRangeView(rangeView, sticker);
                } else {
                    FirebaseCrashlytics.getInstance().recordException(
                        new IndexOutOfBoundsException("Synchronized arrays out of sync ind:" + childId + " len:" + rangeViews.size()));
                }
            }
            childId++;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (playerControl != null && playerControl.isPlaying())
            playerControl.setPlayWhenReady(false);

        if (touchTargets != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchDownOffset = scrollOffset;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // It counts as a tap only if nothing scrolled between down and up. Only the first
                // marker within one marker width, in map iteration order, is notified.
                if (touchDownOffset == scrollOffset) {
                    // notify the first marker within reach of the tap
                    float x = event.getX();
                    // Keys are marker x positions, and values are handed to markerSelector; for
                    // example, with marker width 20, a tap at 110 selects a marker at 100.
                    for (Map.Entry<Integer, Integer> entry : touchTargets.markerPositions.entrySet()) {
                        if (Math.abs(x - entry.getKey()) <= touchTargets.markerWidth) {
                            touchTargets.markerSelector.onValue(entry.getValue());
                            break;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Applies the same proportion as timeToPx to the player's global position across the playlist.
     */
    public final int playbackPx() {
        long position = playlist.globalPositionOf(playerControl);
        return Math.round(timelineWidth * position * 1f / playlist.getTotalDuration());
    }


    /**
     * Each Player.EventListener override from here to the end only forwards to the interface's
     * default method and adds nothing of its own.
     */
    @Override

    public void onPlaybackSuppressionReasonChanged(int value) {

        Player.EventListener.super.onPlaybackSuppressionReasonChanged(value);

    }

    @Override
    public void onMediaItemTransition(MediaItem item, int reason) {
        Player.EventListener.super.onMediaItemTransition(item, reason);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters parameters) {
        Player.EventListener.super.onPlaybackParametersChanged(parameters);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Player.EventListener.super.onTracksChanged(trackGroups, trackSelections);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.EventListener.super.onEvents(player, events);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Player.EventListener.super.onPlayerError(error);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, reason);
    }

    /**
     * The deprecated variant is forwarded the same way as the others.
     */
    @Override
    @Deprecated
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
    }

    @Override
    public void onStaticMetadataChanged(List<Metadata> metadata) {
        Player.EventListener.super.onStaticMetadataChanged(metadata);
    }

    @Override
    @Deprecated
    public void onLoadingChanged(boolean value) {
        Player.EventListener.super.onLoadingChanged(value);
    }

    @Override
    @Deprecated
    public void onPlayerStateChanged(boolean value, int state) {
        Player.EventListener.super.onPlayerStateChanged(value, state);
    }

    @Override
    @Deprecated
    public void onSeekProcessed() {
        Player.EventListener.super.onSeekProcessed();
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean value) {
        Player.EventListener.super.onShuffleModeEnabledChanged(value);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean value, int reason) {
        Player.EventListener.super.onPlayWhenReadyChanged(value, reason);
    }

    @Override
    public void onRepeatModeChanged(int value) {
        Player.EventListener.super.onRepeatModeChanged(value);
    }

    @Override
    public void onPositionDiscontinuity(int value) {
        Player.EventListener.super.onPositionDiscontinuity(value);
    }

    @Override
    public void onIsPlayingChanged(boolean value) {
        Player.EventListener.super.onIsPlayingChanged(value);
    }

    @Override
    public void onPlaybackStateChanged(int value) {
        Player.EventListener.super.onPlaybackStateChanged(value);
    }

    @Override
    public void onIsLoadingChanged(boolean value) {
        Player.EventListener.super.onIsLoadingChanged(value);
    }
}
