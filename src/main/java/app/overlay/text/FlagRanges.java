/*
 * Tracks a true/false flag for each character of a string. It keeps the transient list flags and
 * the serialized array ranges, holding runs where the flag is set, in step. onTextChanged resizes
 * flags to match the new text, and rebuildRanges turns set runs back into ranges. restoreFlags
 * marks each stored range once Gson or a Parcel has supplied ranges. clearRange and isRangeSet
 * work on the list directly.
 */
package app.overlay.text;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FlagRanges implements Parcelable {

    public static final boolean DEFAULT = Boolean.FALSE;

    @SerializedName("ranges")
    public Range[] ranges;

    public transient List<Boolean> flags = new ArrayList<>();

    /**
     * Flag given to characters appended by onTextChanged; it is taken from the last entry before
     * each edit that has a non-null before.
     */
    public transient boolean lastFlag = DEFAULT;

    public FlagRanges() {

    }

    public FlagRanges(Parcel in) {
        ranges = in.createTypedArray(Range.CREATOR);
        // Ranges are read before restoreFlags replays them onto a list of the parcelled length.
        restoreFlags(in.readInt());
    }

    /**
     * Range.copy is virtual, so each copied element keeps its own subclass.
     */
    public FlagRanges copy() {
        FlagRanges flagRanges = new FlagRanges();
        flagRanges.flags = new ArrayList<>(flags);
        if (ranges != null) {
            flagRanges.ranges = new Range[ranges.length];
            for (int i = 0; i < ranges.length; i++) {
                flagRanges.ranges[i] = ranges[i].copy();
            }
        }
        return flagRanges;
    }

    public void restoreFlags(int number) {
        flags.clear();
        for (int i = 0; i < number; i++) {
            flags.add(DEFAULT);
        }
        if (ranges != null) {
            for (Range range : ranges) {
                setRange(range.start, range.end);
            }
        }
    }

    /**
     * Only ever sets flags to true, padding with DEFAULT first when end passes the list's size;
     * clearRange does the unsetting.
     */
    public final void setRange(int start, int end) {
        if (end > flags.size()) {
            int dkn = end - flags.size();
            for (int i = 0; i < dkn; i++) {
                flags.add(DEFAULT);
            }
        }
        for (int i = start; i < end; i++) {
            flags.set(i, true);
        }
    }

    /**
     * Keeps flags the same length as after, treating each edit as a change at the tail; a null
     * before pads up to after's length with lastFlag without refreshing it. Example: flags [F, T],
     * before "ab", after "abc": lastFlag becomes true and one true is appended, giving the range
     * (1, 3).
     */
    public void onTextChanged(String before, String after) {
        if (before == null) {
            int dkn = after.length() - flags.size();
            for (int i = 0; i < dkn; i++) {
                flags.add(lastFlag);
            }
        } else {
            if (before.length() == after.length()) {
                //don't rebuild ranges for nothing
                return;
            }
            if (after.length() < before.length()) {
                updateLastFlag();
                if (!flags.isEmpty()) {
                    // Trims from the highest index down; flags must hold at least before.length
                    // entries.
                    for (int i = before.length() - 1; i > after.length() - 1; i--) {
                        flags.remove(i);
                    }
                }
            } else {
                updateLastFlag();
                int dkn = after.length() - flags.size();
                for (int i = 0; i < dkn; i++) {
                    flags.add(lastFlag);
                }
            }
        }
        rebuildRanges();
    }

    // Collapses the per-character flags into contiguous set ranges
    public final void rebuildRanges() {
        List<Range> oranges = new ArrayList<>();
        Range range = null;
        int i;
        // Example: flags [T, T, F, T] yields (0, 2) and (3, 4); the last run is closed after the
        // loop, with end equal to the size.
        for (i = 0; i < flags.size(); i++) {
            if (flags.get(i)) {
                if (range == null) {
                    range = new Range();
                    range.start = i;
                }
            } else {
                if (range != null) {
                    range.end = i;
                    oranges.add(range);
                    range = null;
                }
            }
        }
        if (range != null) {
            range.end = i;
            oranges.add(range);
        }
        ranges = oranges.toArray(new Range[oranges.size()]);
    }

    /**
     * True only when every flag from start up to end, end excluded, is set; empty spans and bounds
     * outside the list give false. The arguments are not reordered, so callers pass start first.
     * Example with flags [T, T, F]: (0, 2) is true and (0, 3) is false.
     */
    public boolean isRangeSet(int start, int end) {
        if (flags.isEmpty()) {
            return false;
        }
        if (start == end) {
            return false;
        }
        if (start < 0 || start >= flags.size()) {
            return false;
        }
        if (end > flags.size()) {
            return false;
        }
        for (int i = start; i < end; i++) {
            if (flags.get(i) == DEFAULT) {
                return false;
            }
        }
        return true;
    }

    public final void updateLastFlag() {
        if (!flags.isEmpty()) {
            lastFlag = flags.get(flags.size() - 1);
        }
    }

    /**
     * Unsets flags from start up to end, clamping end to the list's size. A start past the size
     * skips the clearing, and ranges are rebuilt either way.
     */
    public void clearRange(int start, int end) {
        if (start <= flags.size()) {
            int minEnd = Math.min(end, flags.size());
            for (int i = start; i < minEnd; i++) {
                flags.set(i, DEFAULT);
            }
        }
        rebuildRanges();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Only the ranges and the length are written; the flags are rebuilt from them
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parameter flags shadows the field, so the list is reached through this.flags.
        dest.writeTypedArray(ranges, flags);
        dest.writeInt(this.flags.size());
    }

    public static final Creator<FlagRanges> CREATOR = new Creator<FlagRanges>() {
        @Override
        public FlagRanges createFromParcel(Parcel in) {
            return new FlagRanges(in);
        }

        @Override
        public FlagRanges[] newArray(int size) {
            return new FlagRanges[size];
        }
    };
}
