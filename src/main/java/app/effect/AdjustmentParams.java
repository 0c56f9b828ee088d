/*
 * Holds raw adjustment settings and converts each one into the scaled value a shader reads through
 * the AdjustmentValues getters. Most getters divide by 100, and some add a gain or an offset
 * around 1 so that a setting of 0 gives a neutral value. The tint intensities default to 50 and
 * read as 0 whenever their color is 0.
 */
package app.effect;

public class AdjustmentParams implements AdjustmentValues {
	public float exposure;
	public float warmth;
	public float saturation;
	public float contrast;
	public float vignette;
	public float shadows;
	public float highlights;
	public float fade;
	public int tintShadowsColor;
	public float tintShadowsIntensity = 50;
	public int tintHighlightsColor;
	public float tintHighlightsIntensity = 50;

	public AdjustmentParams(final float shadows, final float highlights, final float enhance, final float exposure,
							final float contrast, final float warmth, final float vignette,
							final float grain, final float fade, final float saturation,
							final float tintHighlightsIntensity, final float tintShadowsIntensity,
							final int tintHighlightsColor, final int tintShadowsColor) {
		// The enhance and grain arguments are not stored.
		this.shadows = shadows;
		this.highlights = highlights;
		this.exposure = exposure;
		this.contrast = contrast;

		this.warmth = warmth;
		this.vignette = vignette;
		this.fade = fade;
		this.saturation = saturation;

		this.tintHighlightsIntensity = tintHighlightsIntensity;
		this.tintShadowsIntensity = tintShadowsIntensity;
		this.tintHighlightsColor = tintHighlightsColor;
		this.tintShadowsColor = tintShadowsColor;
	}

	@Override
	public float getContrastValue() {
		// A setting of 0 gives 1.0. A setting of 100 gives 1 + 1 * 0.3 = 1.3, and -100 gives 0.7.
		return 1 + (contrast / 100) * 0.3f;
	}

	@Override
	public float getExposureValue() {
		return exposure / 100;
	}

	@Override
	public float getFadeValue() {
		return fade / 100;
	}

	@Override
	public float getHighlightsValue() {
		// Highlights are scaled by 0.75 around 1, so a setting of 40 gives (100 + 30) / 100 = 1.3.
		return (100 + highlights * 0.75f) / 100;
	}

	@Override
	public float getSaturationValue() {
		// Only positive values get the 5% gain. A setting of 50 gives 0.525 + 1 = 1.525, while -50
		// gives 0.5.
		float satVal = saturation / 100;
		// up saturation higher
		if (satVal > 0) satVal *= 1.05f;
		return satVal + 1;
	}

	@Override
	public float getShadowsValue() {
		// Shadows use a gain of 0.55, so a setting of -20 gives (100 - 11) / 100 = 0.89.
		return (100 + shadows * 0.55f) / 100;
	}

	@Override
	public float getVignetteValue() {
		return vignette / 100;
	}

	@Override
	public int getTintHighlightsColor() {
		return tintHighlightsColor;
	}

	@Override
	public float getTintHighlightsIntensityValue() {
		// A color of 0 turns the tint off whatever the intensity is. Otherwise the default of 50
		// gives 0.5.
		return tintHighlightsColor == 0 ? 0 : tintHighlightsIntensity / 100;
	}

	@Override
	public int getTintShadowsColor() {
		return tintShadowsColor;
	}

	@Override
	public float getTintShadowsIntensityValue() {
		return tintShadowsColor == 0 ? 0 : tintShadowsIntensity / 100;
	}

	@Override
	public float getWarmthValue() {
		return warmth / 100;
	}
}
