/*
 * Drawing options for a vector sticker: fill or outline-only mode with its line width, the fill
 * color, an optional outline, and an opacity from 0 to 255 that scales both paints. Gson uses the
 * annotated names. The Parcel form writes the same fields plus tintMode in a fixed order, which
 * the Parcel constructor reads back.
 */
package app.overlay.text;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import app.editor.overlay.ShapeTool;
import com.google.gson.annotations.SerializedName;

public class VectorStyle implements Parcelable {

    public static final Parcelable.Creator<VectorStyle> CREATOR = new Parcelable.Creator<VectorStyle>() {
        @Override
        public VectorStyle createFromParcel(Parcel source) {
            return new VectorStyle(source);
        }

        @Override
        public VectorStyle[] newArray(int size) {
            return new VectorStyle[size];
        }
    };

    @SerializedName("filled")
    public boolean filled = true;

    // 填充向量路径的画笔宽度
    @SerializedName("fillStrokeWidthPx")
    public int fillStrokeWidth = 20;

    @SerializedName("fillColor")
    public int fillColor = Color.BLACK;

    /**
     * 描绘径 Px
     */
    @SerializedName("stroke")
    public StrokeInfo stroke = null;

    // 绘制不透明度（alpha）
    @SerializedName("opacity")
    public int opacity = 0xff;

    // 着色模式
    public transient ShapeTool tintMode = ShapeTool.COLOR;

    public VectorStyle() {
    }

    public VectorStyle(Parcel in) {
        filled = in.readInt() != 0;
        fillStrokeWidth = in.readInt();
        fillColor = in.readInt();
        stroke = in.readParcelable(StrokeInfo.class.getClassLoader());
        opacity = in.readInt();
        // Ordinal lookup, so reordering the ShapeTool constants changes which mode a parcel
        // restores.
        tintMode = ShapeTool.values()[in.readInt()];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(filled ? 1 : 0);
        dest.writeInt(fillStrokeWidth);
        dest.writeInt(fillColor);
        dest.writeParcelable(stroke, flags);
        dest.writeInt(opacity);
        dest.writeInt(tintMode.ordinal());
    }
}
