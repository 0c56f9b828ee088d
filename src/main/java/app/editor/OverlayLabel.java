/*
 * Wraps a text label placed in an overlay parent view. setLabelText positions it centered on a
 * given x coordinate, and animateOut shrinks it with an anticipating curve and removes it from the
 * parent when the animation ends.
 */
package app.editor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.animation.AnticipateInterpolator;
import android.widget.TextView;

import com.velvavo.videoeditor.OverlayParentView;

public class OverlayLabel implements OverlayParentView.OverlayHandle {

    public final OverlayParentView parentView;
    public final int labelWidth;

    public final TextView label;

    public OverlayLabel(OverlayParentView parentView, TextView label, int labelWidth) {
        this.parentView = parentView;
        this.label = label;
        this.labelWidth = labelWidth;
    }

    public void animateOut() {
        label.animate().scaleX(0).scaleY(0).setInterpolator(new AnticipateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                parentView.removeView(label);
            }
        }).start();
    }

    public void setLabelText(String text, int horizontalCenter) {
        // Shifts by half the fixed label width so the text is centered on horizontalCenter. For
        // example, a width of 80 and a center of 200 give a translation of 160.
        label.setTranslationX(horizontalCenter - (labelWidth / 2f));
        label.setText(text);
    }
}
