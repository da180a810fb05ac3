/*
 * Handles the load result for the rewarded interstitial and, once the event is logged, hands
 * control back through showAdOrFinish on both outcomes. A failure logs the error and sets
 * rewardedInterstitialAd to null. A success logs, attaches a RewardedInterstitialCallback and
 * stores the ad in the activity. The activity therefore finds the field set or cleared by the time
 * it decides what to show.
 */
package app.ads;

import android.os.Bundle;

import androidx.core.os.BundleKt;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrabex.jimbo2023.app.App;
import com.selrabex.jimbo2023.app.ui.DisConnectingActivity;

import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;

public final class RewardedInterstitialLoadCallback extends RewardedInterstitialAdLoadCallback {
    public final DisConnectingActivity activity;

    public RewardedInterstitialLoadCallback(DisConnectingActivity disConnectingActivity) {
        this.activity = disConnectingActivity;
    }

    @Override // com.google.android.gms.ads.AdLoadCallback
    public final void onAdFailedToLoad(LoadAdError adError) {
        Intrinsics.checkNotNullParameter(adError, "adError");
        Bundle bundle = BundleKt.bundleOf(TuplesKt.to("label", "RewardedInterstitialDisconnect"), TuplesKt.to("detail", "WithoutVPN - Error: domain: " + adError.getDomain() + ", code: " + adError.getCode() + ", message: " + adError.getMessage()));
        App context = App.appContext;
        if (context != null) {
            FirebaseAnalytics.getInstance(context).logEvent("RewIntDisAdFailedToLoad30.0", bundle);
            // Clearing the field before the call means showAdOrFinish sees no rewarded ad on this
            // path.
            this.activity.rewardedInterstitialAd = null;
            this.activity.showAdOrFinish();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("appContext");
        throw null;
    }

    @Override // com.google.android.gms.ads.AdLoadCallback
    public final void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {
        Intrinsics.checkNotNullParameter(rewardedInterstitialAd, "rewardInterstitialAd");
        Bundle bundle = new Bundle();
        bundle.putString("label", "RewardedInterstitialDisconnect");
        bundle.putString("detail", "WithoutVPN");
        App context = App.appContext;
        if (context != null) {
            FirebaseAnalytics.getInstance(context).logEvent("RewIntDisAdLoaded30.0", bundle);
            this.activity.rewardedInterstitialAd = rewardedInterstitialAd;
            // The callback is attached before showAdOrFinish runs, so if the ad is shown from that
            // call, its dismissal or failure finishes the activity.
            rewardedInterstitialAd.setFullScreenContentCallback(new RewardedInterstitialCallback(this.activity));
            this.activity.showAdOrFinish();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("appContext");
        throw null;
    }
}
