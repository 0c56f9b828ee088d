/*
 * Holds a trim range in microseconds and passes it through a Parcel as two longs, start then end,
 * in the same order on write and on read.
 */
package com.velvavo.transcoder;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class TrimUs implements Parcelable
{
    public long startUs, endUs; // in MicroSecond

    public TrimUs(long startUs, long endUs) {
        this.startUs = startUs;
        this.endUs = endUs;
    }

    public TrimUs(Parcel in) {
        startUs = in.readLong();
        endUs = in.readLong();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startUs);
        dest.writeLong(endUs);
    }

    public static final Creator<TrimUs> CREATOR = new Creator() {
        public TrimUs createFromParcel(Parcel in) {
            return new TrimUs(in);
        }

        public TrimUs[] newArray(int size) {
            return new TrimUs[size];
        }
    };

    public long duration() {
        return endUs - startUs;
    }

    /**
     * Compares startUs and endUs directly with the start and end of a TrimParams, with no unit
     * conversion, so a match needs both in the same unit; a null argument gives false.
     */
    public boolean identical(TrimParams param) {
        return param != null && startUs == param.start && endUs == param.end;
    }

    public TrimUs copy() {
        return new TrimUs(startUs, endUs);
    }
}
