/*
 * Defines the editor's adjustment controls, each with a display label, an icon resource and a
 * slider range. Constants built with two arguments get 0 to 100. The others pass their own bounds,
 * here -100 to 100, so the control can move either way from zero.
 */
package app.editor;

import com.velvavo.transcoder.App;
import com.velvavo.videoeditor.R;

public enum AdjustmentType {
    EXPOSURE(R.string.exposure, R.drawable.ic_baseline_brightness_24, -100, 100), CONTRAST(R.string.contrast, R.drawable.ic_baseline_tonality_24, -100, 100), SATURATION(R.string.t_saturation, R.drawable.ic_saturation_24, -100, 100), WARMTH(R.string.warmth, R.drawable.ic_temp_24, -100, 100),
    FADE(R.string.fade, R.drawable.ic_baseline_fade_24), VIGNETTE(R.string.vignette, R.drawable.ic_baseline_vignette_24),
    SHADOWS(R.string.shadows, R.drawable.ic_tune_shadow, -100, 100), HIGHLIGHT(R.string.highlights, R.drawable.ic_tune_highlight, -100, 100),
    /**
     * TINT_SHADOW and TINT_HIGHLIGHT reuse the shadows and highlights labels, so a label alone
     * does not tell these constants apart.
     */
    TINT_SHADOW(R.string.shadows, R.drawable.ic_color_fill), TINT_HIGHLIGHT(R.string.highlights, R.drawable.ic_color_fill)
    ;

    /**
     * Slider bounds are fixed per constant. For example, EXPOSURE gets -100 and 100, and FADE gets
     * 0 and 100 from the two-argument constructor.
     */
    public final int minValue, maxValue;
    public int iconRes;
    public String label;

    AdjustmentType(int labelId, int iconId) {
        // Labels are resolved once, when the enum first loads, from App.application. That context
        // must already be set, and later locale changes are not picked up.
        this.label = App.application.getResources().getString(labelId);
        this.iconRes = iconId;
        minValue = 0;
        maxValue = 100;
    }

    AdjustmentType(int labelId, int iconId, int min, int max) {
        this.label = App.application.getResources().getString(labelId);
        this.iconRes = iconId;
        minValue = min;
        maxValue = max;
    }

}
