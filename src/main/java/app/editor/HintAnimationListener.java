/*
 * Cleans up the hint bounce animation when it ends. It detaches every update listener and then
 * itself from the animator, so the animator no longer calls back into the panel, and then asks the
 * owning panel to remove its hint view.
 */
package app.editor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

public class HintAnimationListener extends AnimatorListenerAdapter {
        public final TextOverlayPanel owner;
        public final ValueAnimator animator;
        public HintAnimationListener(TextOverlayPanel owner, ValueAnimator animator) {
            this.owner = owner;
            this.animator = animator;
        }
        @Override
        public void onAnimationEnd(Animator animation) {
            animator.removeAllUpdateListeners();
            animator.removeListener(this);
            owner.removeHintView();
        }
    }
