/*
 * Serialised shape settings, used as the text background of an ElementStyle, with the
 * SerializedName values as JSON keys.
 */
package app.overlay.text;

import com.google.gson.annotations.SerializedName;

public class ShapeStyle {
    
    @SerializedName("shape")
    public String shapeType = "round_r";
    
    @SerializedName("color")
    public int color = 0xFF888888;
    
    @SerializedName("radius")
    public float radius;
    
    @SerializedName("scaleX")
    public float scaleX = 1.0f;
    
    @SerializedName("scaleY")
    public float scaleY = 1.0f;
    
    @SerializedName("rot")
    public int rotation;
    
    @SerializedName("trX")
    public float translateX;
    
    @SerializedName("trY")
    public float translateY;

    /**
     * Every field is a primitive or a String, so the copy shares nothing mutable with the source.
     */
    public ShapeStyle copy() {
        ShapeStyle s = new ShapeStyle();
        s.shapeType = shapeType;
        s.color = color;
        s.radius = radius;
        s.translateX = translateX;
        s.translateY = translateY;
        s.rotation = rotation;
        s.scaleX = scaleX;
        s.scaleY = scaleY;
        return s;
    }
}
