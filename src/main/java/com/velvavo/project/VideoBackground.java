/*
 * Holds one background setting (type, resource text, mode, blur, ratio and a 16-float transform)
 * and carries it across Parcels. writeToParcel and the Parcel constructor must keep the same field
 * order: ratio, type name, info, mode, blur, transform. The copy constructor and getTransform keep
 * the matrix per object by cloning it rather than sharing it.
 */
package com.velvavo.project;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.velvavo.glsurface.BackgroundT;

import app.callback.GlUtil;

@Keep
public class VideoBackground implements Parcelable {

    public float ratio;
    public BackgroundT type;
    public String info;
    public String mode;
    public int blur;
    /**
     * Stays null until getTransform fills it, or when the parcel did not hold a 16-element array.
     */
    public float[] transform;

    public VideoBackground(BackgroundT type, String resource) {
        this.type = type;
        this.info = resource;
    }

    public VideoBackground(
            Parcel in) {
        ratio = in.readFloat();
        // The type is stored as the enum's name, so valueOf throws IllegalArgumentException if a
        // parceled name no longer matches a BackgroundT constant.
        type = BackgroundT.valueOf(in.readString());
        info = in.readString();
        mode = in.readString();
        blur = in.readInt();
        // readFloatArray throws when the parceled length is not 16, as for a null array written by
        // writeToParcel; transform then stays null and getTransform later supplies an identity
        // clone.
        try {
            float[] t = new float[16];
            in.readFloatArray(t);
            transform = t;
        } catch (RuntimeException ignored) {
        }
    }

    public VideoBackground(VideoBackground background) {
        this.type = background.type;
        this.ratio = background.ratio;
        this.info = background.info;
        this.mode = background.mode;
        // Cloned so that edits to one background's matrix don't move the other's; the other fields
        // are primitives, enum values or immutable strings.
        this.transform = background.transform != null ?
                background.transform.clone() : null;
        this.blur = background.blur;
    }

    @Deprecated
    public float getRatio() {
        return ratio;
    }

    public String getInfo() {
        return info;
    }

    public BackgroundT getType() {
        return type;
    }

    @Deprecated
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public int getBlur() {
        return blur;
    }

    public void setBlur(int blur) {
        this.blur = blur;
    }

    /**
     * Fills in a clone of GlUtil.IDENTITY_MATRIX the first time it is called. The returned array is this object's
     * own, so writing into it changes this background.
     */
    public float[] getTransform() {
        if (this.transform == null) {
            this.transform = GlUtil.IDENTITY_MATRIX.clone();
        }

        return transform;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.ratio);
        dest.writeString(type.name());
        dest.writeString(info);
        dest.writeString(mode);
        dest.writeInt(blur);
        // May write a null array; the Parcel constructor copes with that through its catch.
        dest.writeFloatArray(transform);
    }

    public static final Creator<VideoBackground> CREATOR
            = new Creator<VideoBackground>() {
        @Override
        public VideoBackground createFromParcel(Parcel in) {
            return new VideoBackground(in);
        }

        @Override
        public VideoBackground[] newArray(int size) {
            return new VideoBackground[size];
        }
    };

}
