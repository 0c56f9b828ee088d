/*
 * Carries the crop state of a picture: scale, translation, an optional crop rectangle, a locked
 * aspect ratio and a horizontal flip. All constructors but the Parcel one funnel into the
 * seven-argument one. The object crosses Parcel boundaries through writeToParcel and the Parcel
 * constructor, which must keep the same field order: four floats, the rectangle, a float, then the
 * flip as an int.
 */
package com.velvavo.transcoder;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class CropParams implements Parcelable
{
    // SCALE
    public float pictureScaleX, pictureScaleY;

    // TRANSLATE
    public float textureTrX, textureTrY;

    // CROP
    public RectF cropRect;

    public float lockedAspectRatio;

    public boolean flipH;

    /**
     * Neutral state: scale 1 on both axes, no translation, no crop rectangle, ratio 0 and no flip.
     */
    public CropParams() {
        this(1f, 1f, 0f, 0f, null, 0);
    }

    public CropParams(float pictureScaleX, float pictureScaleY, float textureTrX, float textureTrY, RectF cropRect, float lockedAspectRatio) {
        this(pictureScaleX, pictureScaleY, textureTrX, textureTrY, cropRect, lockedAspectRatio, false);
    }

    public CropParams(float pictureScaleX, float pictureScaleY, float textureTrX, float textureTrY, RectF cropRect, float lockedAspectRatio, boolean flipH) {
        this.pictureScaleX = pictureScaleX;
        this.pictureScaleY = pictureScaleY;
        this.textureTrX = textureTrX;
        this.textureTrY = textureTrY;
        this.cropRect = cropRect;
        this.lockedAspectRatio = lockedAspectRatio;
        this.flipH = flipH;
    }

    public CropParams(Parcel in) {
        pictureScaleX = in.readFloat();
        pictureScaleY = in.readFloat();
        textureTrX = in.readFloat();
        textureTrY = in.readFloat();
        // Read back in the slot where writeToParcel wrote it; a null rectangle written with
        // writeParcelable reads back as null.
        cropRect = in.readParcelable(RectF.class.getClassLoader());
        lockedAspectRatio = in.readFloat();
        // Any value other than 1 reads as false, matching the 1 or 0 written for flipH.
        flipH = in.readInt() == 1;
    }

    /**
     * Copies the numbers but passes the same RectF instance, so changing the copy's rectangle in
     * place also changes the source's.
     */
    public CropParams(CropParams cropParams) {
        this(cropParams.pictureScaleX, cropParams.pictureScaleY, cropParams.textureTrX, cropParams.textureTrY, cropParams.cropRect, cropParams.lockedAspectRatio, cropParams.flipH);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(pictureScaleX);
        dest.writeFloat(pictureScaleY);
        dest.writeFloat(textureTrX);
        dest.writeFloat(textureTrY);
        dest.writeParcelable(cropRect, flags);
        dest.writeFloat(lockedAspectRatio);
        dest.writeInt(flipH ? 1 : 0);
    }

    public static final Creator<CropParams> CREATOR = new Creator() {
        public CropParams createFromParcel(Parcel in) {
            return new CropParams(in);
        }

        public CropParams[] newArray(int size) {
            return new CropParams[size];
        }
    };
}
