/*
 * Holds four integer colour adjustments, named for Gson by @SerializedName, and carries them
 * through an Android Parcel.
 */
package photo.adjust;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ColorAdjust implements Parcelable {
    @SerializedName("brightness")
    public int brightness;
    @SerializedName("contrast")
    public int contrast;
    @SerializedName("saturation")
    public int saturation;
    @SerializedName("hue")
    public int hue;

    public ColorAdjust() {
    }

    /**
     * Reads in the order writeToParcel writes: brightness, contrast, saturation, hue; changing one
     * order without the other swaps values between fields.
     */
    public ColorAdjust(Parcel in) {
        brightness = in.readInt();
        contrast = in.readInt();
        saturation = in.readInt();
        hue = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(brightness);
        dest.writeInt(contrast);
        dest.writeInt(saturation);
        dest.writeInt(hue);
    }

    public static final Creator<ColorAdjust> CREATOR = new Creator<ColorAdjust>() {
        @Override
        public ColorAdjust createFromParcel(Parcel in) {
            return new ColorAdjust(in);
        }

        @Override
        public ColorAdjust[] newArray(int size) {
            return new ColorAdjust[size];
        }
    };
}
