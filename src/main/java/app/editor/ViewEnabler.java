/*
 * Enables the wrapped view whenever the rating bar's value is above zero, and disables it at zero.
 */
package app.editor;

import android.view.View;
import android.widget.RatingBar;

public class ViewEnabler implements RatingBar.OnRatingBarChangeListener {

    public final View view;

    public ViewEnabler(View view) {
        this.view = view;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        view.setEnabled(rating > 0);
    }
}
