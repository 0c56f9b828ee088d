/*
 * Ends the caller's loading state on every load result, then shows the loaded rewarded ad or
 * toasts a failure, doing neither once the activity is finishing.
 */
package app.main.ads;

import android.app.Activity;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.velvavo.videoeditor.R;

import app.editor.RewardAdCallback;

/**
 * Shows the rewarded ad once it has loaded; the reward itself goes to the {@link RewardAdCallback}.
 */
public class RewardedLoadCallback extends RewardedAdLoadCallback {

    public final Activity activity;
    public final RewardAdCallback callback;

    public RewardedLoadCallback(Activity activity, RewardAdCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onAdLoaded(@NonNull RewardedAd ad) {
        // This runs before the finishing check, so the loading state ends even when the ad is
        // never shown.
        callback.onLoadFinished();
        if (!activity.isFinishing()) {
            // The callback also serves as the reward listener, so the earned reward reaches it.
            ad.show(activity, callback);
        }
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError error) {
        callback.onLoadFinished();
        if (!activity.isFinishing()) {
            Toast.makeText(activity, R.string.gen_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
