/*
 * Loops a TextStyleView's animation with a pause between runs. Each end resets the elapsed time,
 * waits one second, then restarts only when the view is visible and attached, rechecking every 1.8
 * seconds until it is.
 */
package app.overlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.solsavex.addtext.ui.TextStyleView;

public class TextStyleAnimatorListener extends AnimatorListenerAdapter {
    public final TextStyleView view;

    public TextStyleAnimatorListener(TextStyleView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.elapsedTime = 0;
        Runnable runAnimatorAgain = new Runnable() {
            @Override
            public void run() {
                if (view.visible && view.isAttachedToWindow()) {
                    view.animator.start();
                } else {
                    // Retries reuse this same runnable through the view's own queue, so they
                    // continue until a start succeeds.
                    view.postDelayed(this, 1800);
                }
            }
        };
        view.handler.postDelayed(runAnimatorAgain, 1000);
    }
}
