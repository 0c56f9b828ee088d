/*
 * Holds a start and an end time as longs, serialized under the keys "a" and "b" and parcelled in
 * that order. create and update report negative bounds through OverlayManager.reportError but
 * store them anyway, while the constructors store any values without checks.
 */
package app.overlay.text;

import android.os.Parcel;
import android.os.Parcelable;

import app.editor.overlay.OverlayManager;
import com.google.gson.annotations.SerializedName;

public class LifeSpan implements Parcelable {

    @SerializedName("a")
    public long start;

    @SerializedName("b")
    public long end;

    public LifeSpan(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public LifeSpan(Parcel in) {
        start = in.readLong();
        end = in.readLong();
    }

    public static LifeSpan create(long start, long end) {
        if (start < 0 || end < 0) {
            OverlayManager.reportError(new IllegalStateException("LifeSpan initializing with wrong values " + start + "," + end));
        }
        return new LifeSpan(start, end);
    }

    /**
     * Both fields are primitives, so the copy shares nothing with this span.
     */
    public LifeSpan copy() {
        return new LifeSpan(start, end);
    }

    public void update(long start, long end) {
        if (start < 0 || end < 0) {
            OverlayManager.reportError(new IllegalStateException("LifeSpan updated inaccurate " + start + "," + end +" prev: "+this.start+","+this.end));
        }
        this.start = start;
        this.end = end;
    }

    /**
     * Both bounds are inclusive: a span (100, 200) contains 100 and 200 but not 201.
     */
    public boolean contains(long currentTime) {
        return currentTime >= start && currentTime <= end;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(start);
        dest.writeLong(end);
    }

    public static final Creator<LifeSpan> CREATOR = new Creator<LifeSpan>() {
        @Override
        public LifeSpan createFromParcel(Parcel in) {
            return new LifeSpan(in);
        }

        @Override
        public LifeSpan[] newArray(int size) {
            return new LifeSpan[size];
        }
    };
}
