/*
 * Base of every animation: keeps mutable params, resolves an Interpolator from
 * params.interpolationId and turns elapsed time into interpolated progress. Subclasses give a
 * Matrix per progress value and an editing range. Setters write into params directly.
 */
package app.ui.animation;

import android.graphics.Matrix;
import android.util.Range;
import android.view.animation.Interpolator;

import app.editor.panels.FilterRegistry;
import app.overlay.text.Sticker;

abstract public class BaseAnimation {

    public AnimationParams params;

    public static final Range<Float> defaultRange = new Range<>(0.0f, 1.0f);

    public BaseAnimation(AnimationParams params) {
        this.params = params;
        // Must run here so interpolate works straight after construction.
        updateInterpolator();

    }

    public Interpolator interpolator;

    public float interpolate(float progress) {
        return interpolator.getInterpolation(progress);
    }

    public abstract Range<Float> getRange();

    public Range<Float> getDefaultRange() {
        return defaultRange;
    }

    public void setFactor(float factor) {
        this.params.factor = factor;

    }

    public void setDuration(long dur) {
        this.params.duration = dur;
    }

    /**
     * pos is a percentage of upper, added to lower; for example, range 2 to 20 at pos 50 gives 12.
     */
    public float getValue(float pos, boolean useDefaultRange) {
        float lower;
        float upper;
        if (!useDefaultRange) {
            lower = getRange().getLower();
            upper = getRange().getUpper();
        } else {
            lower = getDefaultRange().getLower();
            upper = getDefaultRange().getUpper();
        }
        return lower + ((upper * pos) / 100.0f);
    }

    /**
     * Elapsed time over duration, then interpolated; 400 of 800 passes 0.5.
     */
    public float getProgress(long dur) {
        return interpolate((1.0f * dur) / this.params.duration);
    }

    public abstract Matrix getMatrix(Sticker sticker, float pos);

    public void updateInterpolator()
    {
        // Unknown ids fall back to entry 0. Change the id through setInterpolationId, or the
        // interpolator goes stale.
        interpolator = FilterRegistry.registry.get(params.interpolationId);
        if (interpolator == null)
            interpolator = FilterRegistry.registry.get(0);

    }

    public void setInterpolationId(int id)
    {
        params.interpolationId = id;
        updateInterpolator();
    }

    public void setFactor2(float value) {
        params.factor2 = value;
    }
}
