package app.overlay.text;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Half-open span [start, end) of character indices, since the *Ranges classes loop while i < end.
 * Subclasses write start and end first so that super(in) reads them back.
 */
public class Range2 implements Parcelable {

    @SerializedName("start")
    public int start;

    @SerializedName("end")
    public int end;

    public Range2() {

    }

    public Range2(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public Range2(Parcel in) {
        start = in.readInt();
        end = in.readInt();
    }

    public static final Creator<Range2> CREATOR = new Creator<Range2>() {
        @Override
        public Range2 createFromParcel(Parcel in) {
            return new Range2(in);
        }

        @Override
        public Range2[] newArray(int size) {
            return new Range2[size];
        }
    };

    public Range2 copy() {
        return new Range2(start, end);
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
