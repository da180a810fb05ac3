// Stand-in for the Google Mobile Ads SDK's RewardItem (the real SDK is not served here):
// the app never reads a reward, so it carries nothing.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
