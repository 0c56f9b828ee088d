/*
 * Value object for a user-set outline: a width and a color, kept under fixed Gson names and sent
 * through Parcel as two ints, width first. Two instances are equal only when both fields match and
 * their classes are exactly the same, and hashCode combines the same two fields.
 */
package app.overlay.text;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 用户设置的轮廓笔划
 */
public class StrokeInfo implements Parcelable {
    public static final Parcelable.Creator<StrokeInfo> CREATOR = new Parcelable.Creator<StrokeInfo>() {
        @Override
        public StrokeInfo createFromParcel(Parcel in) {
            return new StrokeInfo(in);
        }

        @Override
        public StrokeInfo[] newArray(int size) {
            return new StrokeInfo[size];
        }
    };

    @SerializedName("width")
    public int width = 0;

    @SerializedName("color")
    public int color = Color.BLACK;

    public StrokeInfo() {
    }

    public StrokeInfo(int width, int color) {
        this.width = width;
        this.color = color;
    }

    public StrokeInfo(StrokeInfo s) {
        this.width = s.width;
        this.color = s.color;
    }

    /**
     * Reads in the order writeToParcel writes: width, then color.
     */
    @SuppressWarnings("WeakerAccess")
    public StrokeInfo(Parcel in) {
        width = in.readInt();
        color = in.readInt();
    }

    /**
     * Gives the same result as the copy constructor.
     */
    public StrokeInfo copy() {
        StrokeInfo s = new StrokeInfo();
        s.width = width;
        s.color = color;
        return s;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null)
            return false;

        // An exact class match is required, so a subclass instance never equals a StrokeInfo.
        if (StrokeInfo.class != obj.getClass())
            return false;

        final StrokeInfo other = (StrokeInfo) obj;

        if (width != other.width)
            return false;

        return color == other.color;
    }

    @Override
    public int hashCode() {
        // For example, width 2 and color 0 hash to 62.
        int result = width;
        result = 31 * result + color;
        return result;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("StrokeInfo{").append("width=").append(width).append(", color=").append(color).append('}').toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(color);
    }
}
