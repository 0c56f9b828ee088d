/*
 * Parcelable holder for one AdjustState, written with writeParcelable and read back through
 * AdjustState's class loader, so both sides must keep this single-field layout.
 */
package photo.adjust;

import android.os.Parcel;
import android.os.Parcelable;

public class EditState implements Parcelable {
    public AdjustState adjustState;

    public EditState() {
    }

    public EditState(Parcel in) {
        adjustState = in.readParcelable(AdjustState.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(adjustState, flags);
    }

    public static final Creator<EditState> CREATOR = new Creator<EditState>() {
        @Override
        public EditState createFromParcel(Parcel in) {
            return new EditState(in);
        }

        @Override
        public EditState[] newArray(int size) {
            return new EditState[size];
        }
    };
}
