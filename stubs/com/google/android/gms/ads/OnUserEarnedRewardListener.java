// Stand-in for the Google Mobile Ads SDK's OnUserEarnedRewardListener (the real SDK is not served here).
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem item);
}
