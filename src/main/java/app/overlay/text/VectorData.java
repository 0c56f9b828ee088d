/*
 * Saved data for a vector sticker: its SVG markup and an optional edit style.
 */
package app.overlay.text;

import com.google.gson.annotations.SerializedName;

public class VectorData extends ElementStyle {
    /**
     * 可选，编辑时保存基本风格
     */
    @SerializedName("sStyle")
    public VectorStyle style;

    @SerializedName("vs")
    public String svg;
}
