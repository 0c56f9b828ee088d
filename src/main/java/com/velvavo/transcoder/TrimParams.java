/*
 * Holds a start and end pair for trimming, copies it, and passes it through a Parcel as two longs,
 * start then end, an order both writeToParcel and the Parcel constructor follow.
 */
package com.velvavo.transcoder;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class TrimParams implements Parcelable
{
    public long start, end;

    public TrimParams(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public TrimParams(Parcel in) {
        start = in.readLong();
        end = in.readLong();
    }

    public TrimParams(TrimParams trimParams) {
        this(trimParams.start, trimParams.end);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(start);
        dest.writeLong(end);
    }

    public static final Creator<TrimParams> CREATOR = new Creator() {
        public TrimParams createFromParcel(Parcel in) {
            return new TrimParams(in);
        }

        public TrimParams[] newArray(int size) {
            return new TrimParams[size];
        }
    };

    public long duration() {
        return end - start;
    }

    /**
     * A range is valid only when it starts at or after 0 and has positive length; for example 1000
     * to 4000 passes with duration 3000, while 500 to 500 fails.
     */
    public boolean isValid() {
        return start >= 0 && end > start;
    }

    public boolean identical(TrimParams param) {
        return param != null && start == param.start && end == param.end;
    }

    public TrimParams copy() {
        return new TrimParams(start, end);
    }
}
