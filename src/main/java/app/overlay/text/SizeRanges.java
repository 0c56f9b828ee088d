/*
 * Tracks a size for each character of a string, with 0 meaning none, next to the serialized array
 * ranges, holding runs that share a size. restoreSizes replays ranges onto the transient list
 * sizes, setSizeRange edits it, rebuildRanges collapses it back, and sizeAt reads it. Only ranges
 * and the text length are parcelled.
 */
package app.overlay.text;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.ObjectUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SizeRanges implements Parcelable {

    public static final Integer EMPTY_SIZE = 0;

    @SerializedName("ranges")
    public SizeRange[] ranges;

    public transient List<Integer> sizes = new ArrayList<>();

    /**
     * Set from the last entry by updateLastSize; it is kept when the list is empty.
     */
    public transient Integer lastSize = EMPTY_SIZE;

    public SizeRanges() {

    }

    public SizeRanges(Parcel in) {
        ranges = in.createTypedArray(SizeRange.CREATOR);
        restoreSizes(in.readInt());
    }

    // Collapses the per-character sizes into contiguous ranges of equal size
    public final void rebuildRanges() {
        List<SizeRange> oranges = new ArrayList<>();
        SizeRange range = null;
        int i = 0;
        while (i < sizes.size()) {
            // Example: sizes [12, 12, 0, 14] yields (12, 0, 2) and (14, 3, 4), with the 0 entry
            // left out of every run.
            if (range != null) {
                if (!ObjectUtils.equal(range.size, sizes.get(i))) {
                    range.end = i;
                    oranges.add(range);
                    range = null;
                }
            }
            if (sizes.get(i) != EMPTY_SIZE) {
                if (range == null) {
                    range = new SizeRange();
                    range.start = i;
                    range.size = sizes.get(i);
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
        ranges = oranges.toArray(new SizeRange[oranges.size()]);
    }

    /**
     * Pads with EMPTY_SIZE when end passes the list's size, then sets indices from start up to
     * end, end excluded.
     */
    public final void setSizeRange(Integer size, int start, int end) {
        if (end > sizes.size()) {
            int dkn = end - sizes.size();
            for (int i = 0; i < dkn; i++) {
                sizes.add(EMPTY_SIZE);
            }
        }
        for (int i = start; i < end; i++) {
            sizes.set(i, size);
        }
    }

    /**
     * Starts from len empty entries and applies ranges in array order, so a later range wins where
     * two overlap.
     */
    public void restoreSizes(int len) {
        sizes.clear();
        for (int i = 0; i < len; i++) {
            sizes.add(EMPTY_SIZE);
        }
        if (ranges != null) {
            for (SizeRange range : ranges) {
                setSizeRange(range.size, range.start, range.end);
            }
        }
    }

    public final void updateLastSize() {
        if (!sizes.isEmpty()) {
            lastSize = sizes.get(sizes.size() - 1);
        }
    }

    /**
     * Reads the size of the character before pos, as for a cursor position; a pos of 0 or past the
     * size gives EMPTY_SIZE. Example with sizes [12, 14]: sizeAt(2) is 14 and sizeAt(3) is 0.
     */
    public int sizeAt(int pos) {
        if (pos - 1 < sizes.size() && pos - 1 >= 0) {
            return sizes.get(pos - 1);
        }
        return EMPTY_SIZE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(ranges, flags);
        dest.writeInt(sizes.size());
    }

    public static final Creator<SizeRanges> CREATOR = new Creator<SizeRanges>() {
        @Override
        public SizeRanges createFromParcel(Parcel in) {
            return new SizeRanges(in);
        }

        @Override
        public SizeRanges[] newArray(int size) {
            return new SizeRanges[size];
        }
    };
}
