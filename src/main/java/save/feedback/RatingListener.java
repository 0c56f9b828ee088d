/*
 * Handles the user's answer to the rating prompt for a SaveStatusActivity.
 */
package save.feedback;

import android.widget.Toast;

import com.velvavo.save.SaveStatusActivity;
import com.velvavo.transcoder.App;

import app.ads.AdManager;
import app.editor.ProgressCallback;
import app.editor.RatePrompt;
import app.editor.Analytics;
import app.editor.overlay.EditorUtils;

public class RatingListener implements ProgressCallback {
  public final SaveStatusActivity activity;

  public RatingListener(SaveStatusActivity activity) {
    this.activity = activity;
  }

  /**
   * Opt-out is recorded before branching, so it applies to every rating. Ratings above 3 open the
   * Play Store with no ad; lower ratings are logged, thanked, saved, and followed by a native ad
   * once ads are ready.
   */
  @Override public void onProgress(int rating) {
    RatePrompt.setOptOut(App.application, true);
    if (rating > 3) {
      EditorUtils.openPlayStore(activity);
    } else {
      Analytics.logEventWithIndex("r_vat", rating);
      Toast.makeText(App.application, "Thanks for your feedback",
          Toast.LENGTH_SHORT).show();
      RatePrompt.saveInternalRate(App.application, rating);
      AdManager.runWhenReady(() -> activity.adHelper.showNativeAd(activity, activity.nativeAdContainer));
    }
  }

  @Override public void cancel() {
    RatePrompt.postponeRating(activity.getApplicationContext());
    AdManager.runWhenReady(
        () -> activity.adHelper.showNativeAd(activity, activity.nativeAdContainer));
  }
}
