/*
 * Parcelable, Gson-mapped wrapper around one ColorAdjust; the parcel constructor reads it back
 * with ColorAdjust's class loader in the same single-field layout that writeToParcel writes.
 */
package photo.adjust;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AdjustState implements Parcelable {
    @SerializedName("adjust")
    public ColorAdjust adjust;

    public AdjustState() {
    }

    public AdjustState(Parcel in) {
        adjust = in.readParcelable(ColorAdjust.class.getClassLoader());
    }

    /**
     * Sets all four adjustments to 0, the same values the int fields of a new ColorAdjust already
     * hold.
     */
    public static AdjustState createDefault() {
        AdjustState state = new AdjustState();
        ColorAdjust adjust = new ColorAdjust();
        adjust.brightness = 0;
        adjust.contrast = 0;
        adjust.saturation = 0;
        adjust.hue = 0;
        state.adjust = adjust;
        return state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(adjust, flags);
    }

    public static final Creator<AdjustState> CREATOR = new Creator<AdjustState>() {
        @Override
        public AdjustState createFromParcel(Parcel in) {
            return new AdjustState(in);
        }

        @Override
        public AdjustState[] newArray(int size) {
            return new AdjustState[size];
        }
    };
}
