/*
 * Holds the editor's adjustment slider values and turns them into the numbers the tune filter
 * uses. Each getter rescales one raw value, and the tint intensities count only when a tint color
 * is set. getValue and setValue reach ten of the values by AdjustmentType ordinal. identical
 * compares every field, cloneA copies them, and createTranscodeParam passes the raw values to
 * AdjustmentParams.
 */
package com.velvavo.project;

import androidx.annotation.Keep;

import app.editor.AdjustmentType;
import app.effect.AdjustmentParams;
import app.effect.TuneFilterValues;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * The data model class that holds the editor's adjustment inputs.
 */
@Keep
public class TuneValues implements TuneFilterValues, Cloneable {
  public float shadows,
      highlights,
      enhance,
      exposure,
      warmth,
      vignette,
      grain,
      contrast,
      fade,
      saturation,
      tintHighlightIntensity,
      tintShadowIntensity;

  public int tintHighlightColor;
  public int tintShadowColor;

  /**
   * Both tint intensities start at 50, which maps to 0.5 once a tint color is chosen.
   */
  public TuneValues() {
    this.tintHighlightIntensity = 50;
    this.tintShadowIntensity = 50;
  }

  @Override
  public float getShadowsValue() {
    // Centres the raw value on 1: 100 gives 1.55, 0 gives 1, and -100 gives 0.45.
    return (shadows * 0.55f + 100) / 100f;
  }

  @Override
  public float getHighlightsValue() {
    // Same shape with a 0.75 slope: 100 gives 1.75 and -100 gives 0.25.
    return (highlights * 0.75f + 100) / 100f;
  }

  public float getEnhanceValue() {
    return enhance / 100f;
  }

  @Override
  public float getExposureValue() {
    return exposure / 100f;
  }

  @Override
  public float getContrastValue() {
    // A raw 100 gives 1.3 and -100 gives 0.7.
    return 1.0f + (contrast / 100.0f * 0.3f);
  }

  @Override
  public float getWarmthValue() {
    return warmth / 100f;
  }

  @Override
  public float getVignetteValue() {
    return vignette / 100f;
  }

  @Override
  public float getFadeValue() {
    return fade / 100f;
  }

  public float getGrainValue() {
    // A raw 100 gives 0.04.
    return (grain / 100.0f * 0.04f);
  }

  @Override
  public float getSaturationValue() {
    // Positive values are scaled up by 1.05 and negative ones are not: 100 gives 2.05, and -100
    // gives 0.
    return 1f + ((saturation > 0) ? ((saturation / 100f) * 1.05f) : (saturation / 100f));
  }

  @Override
  public float getTintShadowsIntensityValue() {
    // A tint color of 0 turns the intensity off whatever the slider says, so 50 with color 0 gives
    // 0.
    return tintShadowColor == 0 ? 0 : tintShadowIntensity / 100.0f;
  }

  @Override
  public float getTintHighlightsIntensityValue() {
    return tintHighlightColor == 0 ? 0 : tintHighlightIntensity / 100.0f;
  }

  @Override
  public int getTintShadowsColor() {
    return tintShadowColor;
  }

  @Override
  public int getTintHighlightsColor() {
    return tintHighlightColor;
  }

  public void setTintHighlightColor(int tintHighlightColor) {
    this.tintHighlightColor = tintHighlightColor;
  }

  public void setTintShadowColor(int tintShadowColor) {
    this.tintShadowColor = tintShadowColor;
  }

  public float getValue(AdjustmentType tool) {
    // Switches on the enum's ordinal, so the order of the AdjustmentType constants must match
    // these cases; enhance and grain have no case, and other ordinals return 0.
    switch (tool.ordinal()) {
      case 0:
        return exposure;
      case 1:
        return contrast;
      case 2:
        return saturation;
      case 3:
        return warmth;
      case 4:
        return fade;
      case 5:
        return vignette;
      case 6:
        return shadows;
      case 7:
        return highlights;
      case 8:
        return tintShadowIntensity;
      case 9:
        return tintHighlightIntensity;
      default:
        return 0;
    }
  }

  /**
   * Two nulls are equal and a single null is not; otherwise all fourteen fields must match
   * exactly, with floats compared by !=.
   */
  public static boolean identical(TuneValues a, TuneValues b) {
    if (a == null && b == null) {
      return true;
    } else if (a == null || b == null) {
      return false;
    }
    if (a.shadows != b.shadows) {
      return false;
    }
    if (a.highlights != b.highlights) {
      return false;
    }
    if (a.enhance != b.enhance) {
      return false;
    }
    if (a.exposure != b.exposure) {
      return false;
    }
    if (a.contrast != b.contrast) {
      return false;
    }
    if (a.warmth != b.warmth) {
      return false;
    }
    if (a.vignette != b.vignette) {
      return false;
    }
    if (a.grain != b.grain) {
      return false;
    }
    if (a.fade != b.fade) {
      return false;
    }
    if (a.saturation != b.saturation) {
      return false;
    }
    if (a.tintHighlightIntensity != b.tintHighlightIntensity) {
      return false;
    }
    if (a.tintShadowIntensity != b.tintShadowIntensity) {
      return false;
    }
    if (a.tintHighlightColor != b.tintHighlightColor) {
      return false;
    }
    return a.tintShadowColor == b.tintShadowColor;
  }

  public void setValue(AdjustmentType tool, float value) {
    // Ordinals map to the same fields as in getValue, and an unmatched ordinal leaves every value
    // unchanged.
    switch (tool.ordinal()) {
      case 0:
        exposure = value;
        break;
      case 1:
        contrast = value;
        break;
      case 2:
        saturation = value;
        break;
      case 3:
        warmth = value;
        break;
      case 4:
        fade = value;
        break;
      case 5:
        vignette = value;
        break;
      case 6:
        shadows = value;
        break;
      case 7:
        highlights = value;
        break;
      case 8:
        tintShadowIntensity = value;
        break;
      case 9:
        tintHighlightIntensity = value;
        break;
      default:
        break;
    }
  }

  /**
   * All fields are primitives, so the shallow Object.clone gives an independent copy; if cloning
   * throws, the exception is recorded and null is returned.
   */
  public TuneValues cloneA() {
    TuneValues tuneValues = null;
    try {
      tuneValues = (TuneValues) clone();
    } catch (CloneNotSupportedException e) {
      FirebaseCrashlytics.getInstance().recordException(e);
    }
    return tuneValues;
  }

  /**
   * Passes the raw slider values, not the rescaled getter results, and includes enhance and grain.
   */
  public AdjustmentParams createTranscodeParam() {
    return new AdjustmentParams(shadows, highlights,
        enhance, exposure, contrast,
        warmth, vignette, grain,
        fade, saturation,
        tintHighlightIntensity, tintShadowIntensity,
        tintHighlightColor, tintShadowColor);
  }
}
