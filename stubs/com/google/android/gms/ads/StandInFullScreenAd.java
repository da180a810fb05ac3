// Part of the Google Mobile Ads stand-in (no such class in the real SDK): what its full-screen ads
// share. A load with a blank unit id fails at once with "No fill." (code 3), any other load
// delivers the ad at once; show reports shown, impression and dismissed in turn.
package com.google.android.gms.ads;

import java.util.function.Function;

public abstract class StandInFullScreenAd {
    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;

    protected StandInFullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    protected static <T> void deliver(String adUnitId, AdLoadCallback<T> callback, Function<String, T> make) {
        if (adUnitId == null || adUnitId.isBlank()) {
            callback.onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
        } else {
            callback.onAdLoaded(make.apply(adUnitId));
        }
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    protected void showAndClose() {
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
            callback.onAdDismissedFullScreenContent();
        }
    }
}
