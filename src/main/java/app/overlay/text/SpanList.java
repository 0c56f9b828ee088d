/*
 * Tracks a per-index list of StrokeInfo, null where unstyled, alongside a compact StrokeRange
 * array of runs. Only ranges is serialized: Gson skips the transient fields, and the Parcel form
 * writes ranges plus the list length. resizeSpans rebuilds the list from ranges and rebuildRanges
 * does the reverse, so after editing spans rebuildRanges must run before saving, and after loading
 * resizeSpans must run before queries. The shared-value queries report a color or width common to
 * a whole index range, with sentinels for mixed or invalid requests.
 */
package app.overlay.text;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.ObjectUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SpanList implements Parcelable {

    public transient List<StrokeInfo> spans = new ArrayList<>();
    public transient StrokeInfo lastSpan = null;
    @SerializedName("ranges") public StrokeRange[] ranges;

    public SpanList() {

    }

    /**
     * Reads in writeToParcel's order, ranges then count, and rebuilds spans from them.
     */
    public SpanList(Parcel in) {
        ranges = in.createTypedArray(StrokeRange.CREATOR);
        resizeSpans(in.readInt());
    }

    public static final Creator<SpanList> CREATOR = new Creator<SpanList>() {
        @Override
        public SpanList createFromParcel(Parcel in) {
            return new SpanList(in);
        }

        @Override
        public SpanList[] newArray(int size) {
            return new SpanList[size];
        }
    };

    /**
     * Reversed bounds are swapped and the range is half-open. Null entries count as
     * Integer.MIN_VALUE, which is also returned for mixed or out-of-range requests. For example,
     * [red, red, null] gives red for (0,2) and MIN_VALUE for (0,3). When start equals end, the
     * color at start is still returned.
     */
    public int sharedValueIn(int start, int end) {
        if (start > end) {
            int v = end;
            end = start;
            start = v;
        }

        if (start < 0 || start >= spans.size() || end > spans.size() || end < 1) {
            return Integer.MIN_VALUE;
        }

        int color;
        if (spans.get(start) != null) {
            color = spans.get(start).color;
        } else {
            color = Integer.MIN_VALUE;
        }

        for (int i = start + 1; i < end; i++) {
            int spanColor;
            if (spans.get(i) != null) {
                spanColor = spans.get(i).color;
            } else {
                spanColor = Integer.MIN_VALUE;
            }
            if (color != spanColor) {
                return Integer.MIN_VALUE;
            }
        }
        return color;
    }

    // Merges runs of equal non-null spans into ranges
    public final void rebuildRanges() {
        List<StrokeRange> ranges = new ArrayList<>();

        int i;
        StrokeRange currentRange = null;
        for (i = 0; i < spans.size(); i++) {
            // Runs are compared with equals, so equal but distinct StrokeInfo objects merge. For
            // example, [A, A, null, B] yields A over [0,2) and B over [3,4), with exclusive ends.
            if (currentRange != null && !currentRange.strokeInfo.equals(spans.get(i))) {
                currentRange.end = i;
                ranges.add(currentRange);
                currentRange = null;
            }
            if (spans.get(i) != null) {
                if (currentRange == null) {
                    currentRange = new StrokeRange();
                    currentRange.start = i;
                    currentRange.strokeInfo = spans.get(i);
                }
            } else {
                if (currentRange != null) {
                    currentRange.end = i;
                    ranges.add(currentRange);
                    currentRange = null;
                }
            }
        }
        // Closes a run that reaches the end of the list at spans.size().
        if (currentRange != null) {
            currentRange.end = i;
            ranges.add(currentRange);
        }
        this.ranges = ranges.toArray(new StrokeRange[ranges.size()]);
    }

    /**
     * Replaces the list with newSize nulls, then paints each range. A range ending past newSize
     * grows the list through fillSpans.
     */
    public void resizeSpans(int newSize) {
        spans.clear();
        for (int i = 0; i < newSize; i++) {
            spans.add(null);
        }

        if (ranges != null) {
            for (StrokeRange range : ranges) {
                fillSpans(range.strokeInfo, range.start, range.end);
            }
        }
    }

    /**
     * Pads with nulls when end is past the list. Every index in [start, end) gets the same
     * StrokeInfo instance, and start is not checked.
     */
    public final void fillSpans(StrokeInfo strokeInfo, int start, int end) {
        if (end > spans.size()) {
            int diff = end - spans.size();
            for (int i = 0; i < diff; i++) {
                spans.add(null);
            }
        }
        for (int i = start; i < end; i++) {
            spans.set(i, strokeInfo);
        }
    }

    /**
     * Largest width across the ranges. It is 0 when ranges is empty, and negative widths never
     * beat the starting 0.
     */
    public int maxLevel() {
        if (ObjectUtils.isEmpty(ranges)) {
            return 0;
        }

        int level = 0;
        for (StrokeRange range : ranges) {
            if (range.strokeInfo.width > level) {
                level = range.strokeInfo.width;
            }
        }
        return level;
    }

    /**
     * Mirrors sharedValueIn but compares width, with -1 as the sentinel and as the value for null
     * entries.
     */
    public int sharedLevelIn(int start, int end) {
        if (start > end) {
            int v = end;
            end = start;
            start = v;
        }
        if (start < 0 || start >= spans.size() || end > spans.size() || end < 1) {
            return -1;
        }

        int color;
        if (spans.get(start) != null) {
            color = spans.get(start).width;
        } else {
            color = -1;
        }

        for (int i = start + 1; i < end; i++) {
            int spanColor;
            if (spans.get(i) != null) {
                spanColor = spans.get(i).width;
            } else {
                spanColor = -1;
            }
            if (color != spanColor) {
                return -1;
            }
        }
        return color;
    }

    /**
     * Leaves lastSpan as it was when the list is empty.
     */
    public final void updateLastSpan() {
        if (!spans.isEmpty()) {
            lastSpan = spans.get(spans.size() - 1);
        }
    }

    /**
     * Returns true for an empty range. The indexes must lie inside spans.
     */
    public boolean isRangeEmpty(int start, int end) {
        for (int i = start; i < end; i++) {
            if (spans.get(i) != null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedArray(this.ranges, i);
        parcel.writeInt(spans.size());
    }
}
