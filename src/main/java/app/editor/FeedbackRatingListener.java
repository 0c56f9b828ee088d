/*
 * Handles the answer to a rating prompt for a SaveFragment. Values above 3 send the user to the
 * Play Store. Lower values are logged, acknowledged with a toast and stored. Both answering and
 * cancelling may then load an ad.
 */
package app.editor;

import android.widget.Toast;

import com.velvavo.transcoder.App;

import app.ads.AdManager;
import app.editor.overlay.EditorUtils;

public class FeedbackRatingListener implements ProgressCallback {
    public final SaveFragment owner;

    public FeedbackRatingListener(SaveFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onProgress(int progress) {
        // Any answer, high or low, opts the user out of further prompts.
        RatePrompt.setOptOut(App.appContext, true);
        if (progress > 3) {
            EditorUtils.openPlayStore(owner.getActivity());
        } else {
            Analytics.logEventWithIndex("r_vat", progress);
            Toast.makeText(owner.getActivity(), "Thanks for your feedback", Toast.LENGTH_SHORT).show();
            RatePrompt.saveInternalRate(App.appContext, progress);

            // An ad is loaded only while the fragment has no output URI, in both the answer path
            // and the cancel path.
            if (owner.outputUri == null) {
                AdManager.runWhenReady(() -> owner.adLoader.load(owner.getActivity(), owner.adContainer));
            }
        }
    }

    @Override
    public void cancel() {
        // Unlike an answer, cancelling only postpones the prompt and does not opt the user out.
        RatePrompt.postponeRating(owner.getActivity().getApplicationContext());

        if (owner.outputUri == null) {
            AdManager.runWhenReady(() -> owner.adLoader.load(owner.getActivity(), owner.adContainer));
        }
    }
}
