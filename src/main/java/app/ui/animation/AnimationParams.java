/*
 * Gson-mapped settings of one animation. duration shares the unit of sticker time ranges, and
 * interpolationId picks an interpolator from FilterRegistry.
 */
package app.ui.animation;

import com.google.gson.annotations.SerializedName;

public class AnimationParams {
    @SerializedName("duration")
    public long duration;
    @SerializedName("type")
    public int type;
    @SerializedName("interpolation_id")
    public int interpolationId;
    @SerializedName("factor")
    public float factor;
    @SerializedName("factor2")
    public float factor2;

    /**
     * Defaults to duration 800 and interpolator 2; factor2 stays 0.
     */
    public AnimationParams(int type, float factor) {
        this.type = type;
        this.factor = factor;
        this.duration = 800;
        this.interpolationId = 2;
    }

    public AnimationParams(int type, float factor, long duration, int interpolationId) {
        this.type = type;
        this.factor = factor;
        this.duration = duration;
        this.interpolationId = interpolationId;
    }

    /**
     * Copies all five fields, including factor2, which neither other constructor sets; toSpec
     * relies on this.
     */
    public AnimationParams(AnimationParams other)
    {
        this.type = other.type;
        this.duration = other.duration;
        this.factor = other.factor;
        this.interpolationId = other.interpolationId;
        this.factor2 = other.factor2;
    }

}
