package com.google.android.gms.ads;
/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not
 * available to this build. Same package and names as the SDK, only the members the app calls.
 * There is no ad service behind it: ad loads fail with "no fill".
 */

import com.google.android.gms.ads.rewarded.RewardItem;

/** Told when the user has watched a rewarded ad to the end. */
public interface OnUserEarnedRewardListener {

    void onUserEarnedReward(RewardItem reward);
}
