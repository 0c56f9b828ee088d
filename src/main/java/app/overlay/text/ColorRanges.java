/*
 * Tracks a text color for each character of a string and keeps two views in step: the transient
 * list colors, with one entry per character, and the serialized array ranges, holding runs that
 * share a color. onTextChanged and setColorRange edit the list, and rebuildRanges collapses it
 * back into ranges. restoreColors does the reverse once Gson or a Parcel has filled ranges. Only
 * ranges and the text length are parcelled.
 */
package app.overlay.text;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.ObjectUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ColorRanges implements Parcelable {

    /**
     * Marks a character with no color; rebuildRanges leaves such characters out of every range.
     */
    public static final Integer EMPTY_COLOR = Integer.MIN_VALUE;

    @SerializedName("ranges")
    public ColorRange[] ranges;

    /**
     * Gson skips this transient list, so restoreColors rebuilds it from ranges.
     */
    public transient List<Integer> colors = new ArrayList<>();

    /**
     * Color given to characters appended by onTextChanged; it is refreshed from the last entry
     * before each edit that has a non-null before.
     */
    public transient Integer lastColor = EMPTY_COLOR;

    public ColorRanges() {

    }

    public ColorRanges(Parcel in) {
        ranges = in.createTypedArray(ColorRange.CREATOR);
        // ranges must be read first, because restoreColors replays them onto a list of the
        // parcelled length.
        restoreColors(in.readInt());
    }

    /**
     * Returns the one color shared by the characters from start up to end, or EMPTY_COLOR if they
     * differ or the span is invalid; the bounds may come in either order. Example with colors [R,
     * R, B]: (2, 0) is swapped to (0, 2) and yields R, while (0, 3) meets B and yields
     * EMPTY_COLOR.
     */
    public int uniformColor(int start, int end) {
        if (start > end) {
            int tmp = end;
            end = start;
            start = tmp;
        }
        if (isInvalidRange(start, end)) {
            return EMPTY_COLOR;
        }
        int color = colors.get(start);
        start++;
        while (start < end) {
            if (color != colors.get(start)) {
                return EMPTY_COLOR;
            }
            start++;
        }
        return color;
    }

    /**
     * Builds ColorRange directly because ColorRange.copy() returns Range.
     */
    public ColorRanges copy() {
        // lastColor is not carried over, so the copy starts with EMPTY_COLOR.
        ColorRanges colorRanges = new ColorRanges();
        colorRanges.colors = new ArrayList<>(colors);
        if (ranges != null) {
            colorRanges.ranges = new ColorRange[ranges.length];
            for (int i = 0; i < ranges.length; i++) {
                ColorRange range = ranges[i];
                colorRanges.ranges[i] = new ColorRange(range.color, range.start, range.end);
            }
        }
        return colorRanges;
    }

    /**
     * Resets colors to len uncolored entries, then paints each stored range in array order, so a
     * later range wins where two overlap.
     */
    public void restoreColors(int len) {
        colors.clear();
        for (int i = 0; i < len; i++) {
            colors.add(EMPTY_COLOR);
        }
        if (ranges != null) {
            for (ColorRange range : ranges) {
                setColorRange(range.color, range.start, range.end);
            }
        }
    }

    /**
     * Pads with EMPTY_COLOR when end passes the list's size, then sets every index from start up
     * to but not including end.
     */
    public final void setColorRange(Integer color, int start, int end) {
        if (end > colors.size()) {
            int dkn = end - colors.size();
            for (int i = 0; i < dkn; i++) {
                colors.add(EMPTY_COLOR);
            }
        }
        for (int i = start; i < end; i++) {
            colors.set(i, color);
        }
    }

    /**
     * Keeps colors the same length as after, treating each edit as a change at the tail. Example:
     * colors [R, B], before "ab", after "abcd": lastColor becomes B and two B entries are
     * appended, so the ranges become (R, 0, 1) and (B, 1, 4).
     */
    public void onTextChanged(String before, String after) {
        if (before == null) {
            int dkn = after.length() - colors.size();
            for (int i = 0; i < dkn; i++) {
                colors.add(lastColor);
            }
        } else {
            if (before.length() == after.length()) {
                //don't rebuild ranges for nothing
                return;
            }
            if (after.length() < before.length()) {
                updateLastColor();
                if (!colors.isEmpty()) {
                    // Removes from the highest index down, so the indices still to remove stay
                    // valid; colors must hold at least before.length entries.
                    for (int i = before.length() - 1; i > after.length() - 1; i--) {
                        colors.remove(i);
                    }
                }
            } else {
                updateLastColor();
                int dkn = after.length() - colors.size();
                for (int i = 0; i < dkn; i++) {
                    colors.add(lastColor);
                }
            }
        }
        rebuildRanges();
    }

    // Collapses the per-character colors into contiguous ranges of equal color
    public final void rebuildRanges() {
        List<ColorRange> oranges = new ArrayList<>();
        ColorRange range = null;
        int i = 0;
        // Example: colors [R, R, EMPTY, B] yields (R, 0, 2) and (B, 3, 4). At index 2 the open run
        // is closed because the color differs, and no new run opens for the empty entry.
        while (i < colors.size()) {
            if (range != null) {
                if (!ObjectUtils.equal(range.color, colors.get(i))) {
                    range.end = i;
                    oranges.add(range);
                    range = null;
                }
            }
            if (!EMPTY_COLOR.equals(colors.get(i))) {
                if (range == null) {
                    range = new ColorRange();
                    range.start = i;
                    range.color = colors.get(i);
                }
            } else {
                if (range != null) {
                    range.end = i;
                    oranges.add(range);
                    range = null;
                }
            }
            i++;
        }
        if (range != null) {
            range.end = i;
            oranges.add(range);
        }
        ranges = oranges.toArray(new ColorRange[oranges.size()]);
    }


    /**
     * Rejects a start outside the list, an end past it and an end below 1. A span with start equal
     * to end passes when both are inside, e.g. (1, 1) on three entries.
     */
    public final boolean isInvalidRange(int start, int end) {
        return start < 0 || start >= colors.size() || end > colors.size() || end < 1;
    }

    public final void updateLastColor() {
        if (!colors.isEmpty()) {
            lastColor = colors.get(colors.size() - 1);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(ranges, flags);
        dest.writeInt(colors.size());
    }

    public static final Creator<ColorRanges> CREATOR = new Creator<ColorRanges>() {
        @Override
        public ColorRanges createFromParcel(Parcel in) {
            return new ColorRanges(in);
        }

        @Override
        public ColorRanges[] newArray(int size) {
            return new ColorRanges[size];
        }
    };

}
