/*
 * Holds a pair of int bounds that the range collections here treat as a half-open span, with start
 * included and end excluded. Each subclass adds one value, calls super(in) first and writes start
 * and end before its own field, so this class's parcel layout stays the prefix of theirs.
 */
package app.overlay.text;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Range implements Parcelable {

    @SerializedName("start")
    public int start;

    @SerializedName("end")
    public int end;

    public Range() {

    }

    public Range(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public Range(Parcel in) {
        start = in.readInt();
        end = in.readInt();
    }

    public static final Creator<Range> CREATOR = new Creator<Range>() {
        @Override
        public Range createFromParcel(Parcel in) {
            return new Range(in);
        }

        @Override
        public Range[] newArray(int size) {
            return new Range[size];
        }
    };

    public Range copy() {
        return new Range(start, end);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(start);
        dest.writeInt(end);
    }
}
