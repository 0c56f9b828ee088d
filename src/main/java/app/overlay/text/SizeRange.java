/*
 * A Range that also carries a size for its characters, serialized under "size". Its default of 0
 * equals SizeRanges.EMPTY_SIZE, the value for no size. It is parcelled as start, end, size, the
 * order the Parcel constructor reads, and size is unboxed on write, so it must be non-null.
 */
package app.overlay.text;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

public class SizeRange extends Range {
    @SerializedName("size")
    public Integer size = 0;

    public SizeRange() {

    }

    public SizeRange(Parcel in) {
        super(in);
        size = in.readInt();
    }

    public SizeRange(Integer size, int start, int end) {
        super(start, end);
        this.size = size;
    }

    @Override
    public Range copy() {
        return new SizeRange(size, start, end);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(start);
        dest.writeInt(end);
        dest.writeInt(size);
    }

    public static final Creator<SizeRange> CREATOR = new Creator<SizeRange>() {
        @Override
        public SizeRange createFromParcel(Parcel in) {
            return new SizeRange(in);
        }

        @Override
        public SizeRange[] newArray(int size) {
            return new SizeRange[size];
        }
    };
}
