// Stand-in for the Google Mobile Ads SDK's InterstitialAd (the real SDK is not served here); it
// loads and shows as StandInFullScreenAd says.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInFullScreenAd;

public final class InterstitialAd extends StandInFullScreenAd {

    private InterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        deliver(adUnitId, callback, InterstitialAd::new);
    }

    public void show(Activity activity) {
        showAndClose();
    }
}
