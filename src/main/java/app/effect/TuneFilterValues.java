package app.effect;

/**
 * Adjustment values as the renderer reads them: each getter gives the shader-ready value of one
 * slider (for example contrast 0 gives 1.0), and the tint colors as ARGB ints.
 */
public interface TuneFilterValues {

    float getShadowsValue();

    float getHighlightsValue();

    float getExposureValue();

    float getContrastValue();

    float getWarmthValue();

    float getVignetteValue();

    float getFadeValue();

    float getSaturationValue();

    float getTintShadowsIntensityValue();

    float getTintHighlightsIntensityValue();

    int getTintShadowsColor();

    int getTintHighlightsColor();
}
