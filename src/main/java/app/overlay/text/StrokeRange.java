/*
 * A Range that also carries the StrokeInfo for its characters, serialized under "strokeInfo". It
 * is parcelled as start, end, then the StrokeInfo, in the order the Parcel constructor reads after
 * super(in), using StrokeInfo's class loader.
 */
package app.overlay.text;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

public class StrokeRange extends Range {
    @SerializedName("strokeInfo")
    public StrokeInfo strokeInfo;

    public StrokeRange() {

    }

    public StrokeRange(Parcel in) {
        super(in);
        strokeInfo = in.readParcelable(StrokeInfo.class.getClassLoader());
    }

    public StrokeRange(StrokeInfo strokeInfo, int start, int end) {
        super(start, end);
        this.strokeInfo = strokeInfo;
    }

    @Override
    public Range copy() {
        // Calls StrokeInfo.copy rather than sharing the reference; strokeInfo must be non-null
        // here.
        return new StrokeRange(strokeInfo.copy(), start, end);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(start);
        dest.writeInt(end);
        dest.writeParcelable(strokeInfo, flags);
    }

    public static final Creator<StrokeRange> CREATOR = new Creator<StrokeRange>() {
        @Override
        public StrokeRange createFromParcel(Parcel in) {
            return new StrokeRange(in);
        }

        @Override
        public StrokeRange[] newArray(int size) {
            return new StrokeRange[size];
        }
    };

}
