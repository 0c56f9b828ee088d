/*
 * Tracks a FontItem for each character of a string, where null means no font, next to the
 * serialized array ranges, holding runs that share a font. restoreFontInfos replays ranges onto
 * the transient list fontInfos, setFontInfoRange edits it, and rebuildRanges collapses it back
 * into ranges. Only ranges and the text length are parcelled, and the list is rebuilt on read.
 */
package app.overlay.text;

import android.os.Parcel;
import android.os.Parcelable;

import app.font.FontItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FontRanges implements Parcelable {

    @SerializedName("ranges")
    public FontRange[] ranges;

    public transient List<FontItem> fontInfos = new ArrayList<>();

    /**
     * Set by updateLastFontInfo from the last entry; it stays unchanged when the list is empty.
     */
    public transient FontItem lastFontInfo = null;

    public FontRanges() {

    }

    public FontRanges(Parcel in) {
        ranges = in.createTypedArray(FontRange.CREATOR);
        restoreFontInfos(in.readInt());
    }

    /**
     * Returns the font shared by every character from start up to end, or null if they differ or
     * the span is invalid; the bounds may come in either order. Fonts are compared by identity
     * here, so equal but distinct FontItem objects count as different.
     */
    public FontItem uniformFontInfo(int start, int end) {
        if (start > end) {
            int tmp = end;
            end = start;
            start = tmp;
        }
        boolean invalidRange = (start < 0 || start >= fontInfos.size() || end > fontInfos.size() || end < 1);
        if (invalidRange) {
            return null;
        }
        FontItem fontInfo = fontInfos.get(start);
        start++;
        while (start < end) {
            if (fontInfo != fontInfos.get(start)) {
                return null;
            }
            start++;
        }
        return fontInfo;
    }

    // Collapses the per-character fonts into contiguous ranges of equal font
    public final void rebuildRanges() {
        List<FontRange> oranges = new ArrayList<>();
        FontRange range = null;
        int i = 0;
        while (i < fontInfos.size()) {
            if (range != null) {
                // range.fontInfo is not null here, since a run only opens on a non-null entry;
                // runs split by equals, so equal fonts join one run.
                if (!range.fontInfo.equals(fontInfos.get(i))) {
                    range.end = i;
                    oranges.add(range);
                    range = null;
                }
            }
            if (fontInfos.get(i) != null) {
                if (range == null) {
                    range = new FontRange();
                    range.start = i;
                    range.fontInfo = fontInfos.get(i);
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
        ranges = oranges.toArray(new FontRange[oranges.size()]);
    }


    /**
     * Starts from len null entries and paints each stored range in array order, so a later range
     * wins where two overlap.
     */
    public void restoreFontInfos(int len) {
        fontInfos.clear();
        for (int i = 0; i < len; i++) {
            fontInfos.add(null);
        }
        if (ranges != null) {
            for (FontRange range : ranges) {
                setFontInfoRange(range.fontInfo, range.start, range.end);
            }
        }
    }

    /**
     * Pads with null when end passes the list's size, then sets indices from start up to end, end
     * excluded.
     */
    public final void setFontInfoRange(FontItem fontInfo, int start, int end) {
        if (end > fontInfos.size()) {
            int dkn = end - fontInfos.size();
            for (int i = 0; i < dkn; i++) {
                fontInfos.add(null);
            }
        }
        for (int i = start; i < end; i++) {
            fontInfos.set(i, fontInfo);
        }
    }

    public final void updateLastFontInfo() {
        if (!fontInfos.isEmpty()) {
            lastFontInfo = fontInfos.get(fontInfos.size() - 1);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(ranges, flags);
        dest.writeInt(fontInfos.size());
    }

    public static final Creator<FontRanges> CREATOR = new Creator<FontRanges>() {
        @Override
        public FontRanges createFromParcel(Parcel in) {
            return new FontRanges(in);
        }

        @Override
        public FontRanges[] newArray(int size) {
            return new FontRanges[size];
        }
    };
}
