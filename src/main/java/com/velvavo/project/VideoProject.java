/*
 * Holds an editing project: ordered media items, audio tracks, an Effects object, output size and
 * aspect ratio, and carries them across Parcels. The Parcel constructor reads in the order
 * writeToParcel writes: medias, audios, width, height, ratio, effects. wR and hR, set through
 * storeWH, are not parceled and come back as 0 after a round trip. setRatio refuses NaN and
 * reports it with a short summary of the media list built by info.
 */
package com.velvavo.project;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

@Keep
public class VideoProject implements Parcelable {

    public int width, height;
    public float ratio = 0;
    /**
     * Live list: medias(), size(), firstMedia and lastMedia read it directly, and OVideoProject
     * adds items to it.
     */
    public ArrayList<MediaData> medias = new ArrayList<>();
    public ArrayList<AudioData> audios = new ArrayList<>();
    public Effects effects;

    public VideoProject() {
    }

    public VideoProject(Parcel in) {
        medias = in.createTypedArrayList(MediaData.CREATOR);
        audios = in.createTypedArrayList(AudioData.CREATOR);
        width = in.readInt();
        height = in.readInt();
        ratio = in.readFloat();
        effects = in.readParcelable(Effects.class.getClassLoader());
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        // A NaN ratio is refused and the previous ratio is kept. An exception carrying info(ratio)
        // goes to the crash reporter instead of being thrown.
        if (Float.isNaN(ratio)) {
            FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("ratio wants to be NAN "
                    + info(ratio)));
            return;
        }
        this.ratio = ratio;
    }

    /**
     * Builds the crash message text from the ratio, the media count and the first item's size when
     * there is one. For NaN with two items, the first 1920x1080, it gives "NaN 2 1920x1080"; with
     * no items it gives "NaN 0 " with a trailing space.
     */
    private String info(float ratio) {
        StringBuilder builder = new StringBuilder();
        builder.append(ratio);
        builder.append(" ");
        builder.append(medias.size());
        builder.append(" ");
        if (medias.size() > 0) {
            builder.append(medias.get(0).getWidth());
            builder.append("x");
            builder.append(medias.get(0).getHeight());
        }
        return builder.toString();
    }

    public int hR;
    public int wR;

    /**
     * Width comes first: index 0 is wR and index 1 is hR, as stored by storeWH.
     */
    public int[] getWH() {
        return new int[]{wR, hR};
    }

    public void storeWH(int width, int height) {
        this.wR = width;
        this.hR = height;
    }

    @Deprecated
    public void setWidth(int w) {
        this.width = w;
    }

    @Deprecated
    public void setHeight(int h) {
        this.height = h;
    }

    @Deprecated
    public int getWidth() {
        return width;
    }

    @Deprecated
    public int getHeight() {
        return height;
    }

    public int size() {
        return this.medias.size();
    }

    /**
     * Returns the list itself, not a copy, so changes made by callers alter the project.
     */
    public ArrayList<MediaData> medias() {
        return medias;
    }

    /**
     * Null when the project has no media, the same as firstMedia.
     */
    public MediaData lastMedia() {
        return medias.size() > 0 ? medias.get(medias.size() - 1) : null;
    }

    public MediaData firstMedia() {
        return medias.size() > 0 ? medias.get(0) : null;
    }

    /**
     * Only delegates to the media item; the project's own fields are not changed.
     */
    public void setBackgrounds(MediaData data, ArrayList<VideoBackground> backgrounds) {
        data.setBackgrounds(backgrounds);
    }


    public ArrayList<AudioData> getAudios() {
        return audios;
    }

    public void setAudios(ArrayList<AudioData> audios) {
        this.audios = audios;
    }

    public void setEffects(Effects effects) {
        this.effects = effects;
    }

    public Effects getEffects() {
        return effects;
    }

    /**
     * Returns the first layer of effects.items, or a fresh empty list when there are no effects or
     * no layers; that empty list is not stored, so adding to it leaves the project unchanged.
     */
    public List<EffectItem> firstLayer() {
        return this.effects == null || effects.items.isEmpty() ?
                new ArrayList<>() : this.effects.items.get(0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(medias);
        dest.writeTypedList(audios);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeFloat(ratio);
        dest.writeParcelable(effects, flags);
    }

    public static final Creator<VideoProject> CREATOR = new Creator<VideoProject>() {
        @Override
        public VideoProject createFromParcel(Parcel in) {
            return new VideoProject(in);
        }

        @Override
        public VideoProject[] newArray(int size) {
            return new VideoProject[size];
        }
    };
}
