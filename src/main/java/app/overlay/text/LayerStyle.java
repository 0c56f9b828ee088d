/*
 * Opacity and blend mode for an image layer. Gson saves them under the SerializedName keys, and
 * writeToParcel and the Parcel constructor carry them in the same field order.
 */
package app.overlay.text;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import app.editor.overlay.QuickTool;

public class LayerStyle implements Parcelable {
	@SerializedName("opacity")
	public int opacity = 255;
	@SerializedName("blendMode")
	public int blendMode = -1;
	/**
	 * transient and not parceled, so neither Gson nor a Parcel keeps it; -1 means unset, and
	 * BitmapLayer.draw then uses opacity.
	 */
	public transient int cachedBlend = -1;
	public transient QuickTool layerMode = QuickTool.STYLING;

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.opacity);
		dest.writeInt(this.blendMode);
		// layerMode travels as its enum ordinal, so reordering QuickTool constants changes what
		// parceled values read back as.
		dest.writeInt(layerMode.ordinal());
	}
	public LayerStyle() {
	}
	public LayerStyle(Parcel in) {
		this.opacity = in.readInt();
		this.blendMode = in.readInt();
		this.layerMode = QuickTool.values()[in.readInt()];
	}
	public static final Parcelable.Creator<LayerStyle> CREATOR = new Parcelable.Creator<LayerStyle>() {
		@Override
		public LayerStyle createFromParcel(Parcel source) {
			return new LayerStyle(source);
		}
		@Override
		public LayerStyle[] newArray(int size) {
			return new LayerStyle[size];
		}
	};
}
