/*
 * Drives a TextStyleView's time from an animator. It turns the animated fraction into elapsed
 * milliseconds and redraws, so a value of 0.5 with a 2000 ms duration gives 1000 ms. The animated
 * value must be a Float.
 */
package app.overlay;

import android.animation.ValueAnimator;

import com.solsavex.addtext.ui.TextStyleView;

public class TextStyleAnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final TextStyleView view;

    public TextStyleAnimatorUpdater(TextStyleView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        view.elapsedTime = (long) (value * view.duration);
        view.invalidate();
    }
}
