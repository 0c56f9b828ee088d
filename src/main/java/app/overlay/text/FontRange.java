/*
 * A Range that also carries the FontItem applied to its characters, serialized under "fontInfo".
 * It is parcelled as start, end, then the FontItem, matching what the Parcel constructor reads
 * after super(in).
 */
package app.overlay.text;

import android.os.Parcel;

import app.font.FontItem;
import com.google.gson.annotations.SerializedName;

public class FontRange extends Range {

    @SerializedName("fontInfo")
    public FontItem fontInfo;

    public FontRange() {

    }

    public FontRange(Parcel in) {
        super(in);
        fontInfo = in.readParcelable(FontItem.class.getClassLoader());
    }

    public FontRange(FontItem fontInfo, int start, int end) {
        super(start, end);
        this.fontInfo = fontInfo;
    }

    @Override
    public Range copy() {
        // Calls FontItem.copy rather than sharing the reference; fontInfo must be non-null here.
        return new FontRange(fontInfo.copy(), start, end);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(start);
        dest.writeInt(end);
        dest.writeParcelable(fontInfo, flags);
    }

    public static final Creator<FontRange> CREATOR = new Creator<FontRange>() {
        @Override
        public FontRange createFromParcel(Parcel in) {
            return new FontRange(in);
        }

        @Override
        public FontRange[] newArray(int size) {
            return new FontRange[size];
        }
    };
}
