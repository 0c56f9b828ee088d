package app.editor;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import com.velvavo.videoeditor.R;

/**
 * The in-app rating prompt: five stars and a "later" button shown in a container. A star tap
 * removes the prompt and reports the rating (1 to 5) through onProgress; "later" removes it and
 * calls cancel.
 */
public final class RateView {

    private RateView() {
    }

    public static void show(FrameLayout container, ProgressCallback callback) {
        if (container == null) {
            return;
        }
        View root = LayoutInflater.from(container.getContext()).inflate(R.layout.rate_view, container, false);
        RatingBar bar = root.findViewById(R.id.rate_bar);
        bar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            if (!fromUser || rating < 1) {
                return;
            }
            container.removeView(root);
            callback.onProgress(Math.round(rating));
        });
        root.findViewById(R.id.rate_later_btn).setOnClickListener(v -> {
            container.removeView(root);
            callback.cancel();
        });
        container.removeAllViews();
        container.addView(root);
    }
}
