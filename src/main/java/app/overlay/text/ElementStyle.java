/*
 * Fields common to every saved overlay element. The SerializedName values are the JSON keys, so
 * renaming one stops Gson from reading that field out of existing saved data.
 */
package app.overlay.text;

import com.google.gson.annotations.SerializedName;
import app.geometry.TransformData;
import app.ui.animation.AnimationSpec;

/**
 * Serialization model of overlay elements
 * 
 */
public class ElementStyle {

    @SerializedName("type")
    public String type;
    
    @SerializedName("freeTransformed")
    public boolean freeTransformed = false;
    
    @SerializedName("transform")
    public TransformData transform;
    
    @SerializedName("lifeSpan")
    public LifeSpan lifeSpan;
    
    @SerializedName("animation")
    public AnimationSpec animation;
    
    @SerializedName("mask")
    public String mask;
    
    @SerializedName("txt_bg")
    public ShapeStyle textBackground;
    
}
