/*
 * A Range that also carries a color for the characters it spans, defaulting to white. Gson
 * serializes it under the key "color", and it is parcelled as start, end, then color, the same
 * order the Parcel constructor reads back.
 */
package app.overlay.text;

import android.graphics.Color;
import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

public class ColorRange extends Range {

    @SerializedName("color")
    public Integer color = Color.WHITE;

    public ColorRange() {

    }

    public ColorRange(Parcel in) {
        super(in);
        color = in.readInt();
    }

    public ColorRange(Integer color, int start, int end) {
        super(start, end);
        this.color = color;
    }

    @Override
    public Range copy() {
        return new ColorRange(color, start, end);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(start);
        dest.writeInt(end);
        // This is written last so the Parcel constructor can read it after super(in). color is
        // unboxed here, so it must be non-null.
        dest.writeInt(color);
    }

    public static final Creator<ColorRange> CREATOR = new Creator<ColorRange>() {
        @Override
        public ColorRange createFromParcel(Parcel in) {
            return new ColorRange(in);
        }

        @Override
        public ColorRange[] newArray(int size) {
            return new ColorRange[size];
        }
    };
}
