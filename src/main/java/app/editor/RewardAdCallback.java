package app.editor;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import app.core.CacheManager;
import app.editor.panels.IndexedItem;
import app.editor.panels.TrialChecker;
import app.font.OwnerHolder;

/**
 * Outcome of the rewarded ad offered for premium fonts. Watching the ad to the end starts the
 * premium trial (TrialChecker counts its days from "pf_watch_date"); either way the progress
 * backdrop shown while loading is removed.
 */
public class RewardAdCallback implements OnUserEarnedRewardListener {

    public final ProjectEditor editor;
    /** The loading backdrop added to the editor's overlay parent. */
    public final View anchor;
    /** Its listener holds the font list to refresh once unlocked. */
    public final IndexedItem request;

    public RewardAdCallback(ProjectEditor editor, View anchor, IndexedItem request) {
        this.editor = editor;
        this.anchor = anchor;
        this.request = request;
    }

    @Override
    public void onUserEarnedReward(RewardItem reward) {
        CacheManager.getAddTextPrefs().edit().putLong("pf_watch_date", System.currentTimeMillis()).apply();
        // The cached trial state is recomputed from the new watch date on the next check.
        TrialChecker.trialState = -1;
        Analytics.log("font_reward", "earned");
        if (request.listener instanceof OwnerHolder) {
            ((OwnerHolder) request.listener).owner.notifyDataSetChanged();
        }
    }

    /** Called when loading has ended, whether or not an ad is shown. */
    public void onLoadFinished() {
        ViewParent parent = anchor.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(anchor);
        }
    }
}
