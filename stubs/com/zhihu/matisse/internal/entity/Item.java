/*
 * Stand-in for the forked Matisse media picker's picked item (the fork is not served by any
 * registry). Same fields as Matisse's Item, plus the fork's metadata (display size,
 * audio track, channel count and duration as read when the item was picked).
 */
package com.zhihu.matisse.internal.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import app.media.player.probe.model.VideoInfo;

public class Item implements Parcelable {

    public final long id;
    public final String mimeType;
    public final Uri uri;
    public final long size;
    /** Duration in ms; 0 for images. */
    public final long duration;
    public final VideoInfo metadata;

    public Item(long id, String mimeType, Uri uri, long size, long duration, VideoInfo metadata) {
        this.id = id;
        this.mimeType = mimeType;
        this.uri = uri;
        this.size = size;
        this.duration = duration;
        this.metadata = metadata;
    }

    protected Item(Parcel in) {
        id = in.readLong();
        mimeType = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
        size = in.readLong();
        duration = in.readLong();
        if (in.readInt() != 0) {
            metadata = new VideoInfo();
            metadata.width = in.readInt();
            metadata.height = in.readInt();
            metadata.hasAudio = in.readInt() != 0;
            metadata.multiChannel = in.readInt() != 0;
            metadata.duration = in.readLong();
        } else {
            metadata = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(mimeType);
        dest.writeParcelable(uri, 0);
        dest.writeLong(size);
        dest.writeLong(duration);
        dest.writeInt(metadata != null ? 1 : 0);
        if (metadata != null) {
            dest.writeInt(metadata.width);
            dest.writeInt(metadata.height);
            dest.writeInt(metadata.hasAudio ? 1 : 0);
            dest.writeInt(metadata.multiChannel ? 1 : 0);
            dest.writeLong(metadata.duration);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
