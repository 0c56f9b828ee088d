/*
 * Adapts an InterpType to Android's Interpolator interface so it can drive standard animations.
 */
package app.editor.panels;

import android.view.animation.Interpolator;

public class TweenInterpolator implements Interpolator {
    public final InterpType type;

    public TweenInterpolator(InterpType interpolator) {
        this.type = interpolator;
    }

    @Override
    public float getInterpolation(float progress) {
        // The curve comes from the type's ordinal inside applyEasing.
        return Easing.applyEasing(this.type, progress);
    }
}
