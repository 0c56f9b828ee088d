/*
 * Gson-saved data for a text element: its text, fixed line width, text style and mask file path.
 */
package app.overlay.text;

import com.google.gson.annotations.SerializedName;

/**
 * 文本，属性设置
 */
public class TextData extends ElementStyle {
    // 给定宽度
    @SerializedName("lWidth")
    public int lineWidth;

    @SerializedName("text")
    public String text;

    @SerializedName("tStyle")
    public TextOverlayStyle textStyle;

    @SerializedName("pMaskFilePath")
    public String maskFilePath;
}
