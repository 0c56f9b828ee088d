/*
 * Image item backed by a file path that also carries a typed Content value, both written to and
 * rebuilt from a Parcel. writeToParcel writes the path and then the content, and the Parcel
 * constructor lets the superclass read first and then reads the content, so the two sides must
 * keep the same order.
 */
package app.editor.overlay;

import android.os.Parcel;
import android.os.Parcelable;

import app.galtatec.FileBackedBitmap;

/**
 * File-backed bitmap that also carries a typed Content
 * (path, URL, color or bitmap), parcelable.
 */
public class ContentItem extends FileBackedBitmap {
    /**
     * May be null; writeParcelable and readParcelable carry a null through.
     */
    public Content content;

    public ContentItem() {
    }

    public ContentItem(Parcel parcel) {
        super(parcel);
        content = parcel.readParcelable(Content.class.getClassLoader());
    }

    public static final Parcelable.Creator<ContentItem> CREATOR = new Parcelable.Creator<ContentItem>() {

        @Override
        public ContentItem createFromParcel(Parcel source) {
            return new ContentItem(source);
        }

        @Override
        public ContentItem[] newArray(int size) {
            return new ContentItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeParcelable(content, flags);
    }

    public enum ContentType{
        PATH, URL, COLOR, BITMAP
    }

    public static class Content implements Parcelable {
        public ContentType type;
        public String value;
        public String source;
        public int index;

        public Content(){
        }

        public Content(Parcel parcel) {
            // The type travels as its ordinal, so reordering or inserting ContentType constants
            // changes how already-written parcels decode.
            type = ContentType.values()[parcel.readInt()];
            value = parcel.readString();
            source = parcel.readString();
            index = parcel.readInt();
        }

        public Content(ContentType type){
            this.type = type;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // type must be set before writing; a null type throws NullPointerException here.
            parcel.writeInt(type.ordinal());
            parcel.writeString(value);
            parcel.writeString(source);
            parcel.writeInt(index);
        }

        public static final Parcelable.Creator<Content> CREATOR = new Parcelable.Creator<Content>() {

            @Override
            public Content createFromParcel(Parcel in) {
                return new Content(in);
            }

            @Override
            public Content[] newArray(int size) {
                return new Content[size];
            }
        };
    }
}
