/*
 * Handles the full-screen lifecycle of the rewarded interstitial shown on disconnect;
 * RewardedInterstitialLoadCallback attaches it when the ad loads. Events go to Firebase Analytics
 * under the label RewardedInterstitialDisconnect, with names that start with RewIntDisAd.
 * Dismissal and a failed show clear the activity's rewardedInterstitialAd and finish the activity.
 * Click, impression and shown events only log.
 */
package app.ads;

import android.os.Bundle;

import androidx.core.os.BundleKt;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrabex.jimbo2023.app.App;
import com.selrabex.jimbo2023.app.ui.DisConnectingActivity;

import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;

public final class RewardedInterstitialCallback extends FullScreenContentCallback {
    /**
     * Only its rewardedInterstitialAd field is cleared here; interstitialAd is left as it is.
     */
    public final DisConnectingActivity activity;

    public RewardedInterstitialCallback(DisConnectingActivity disConnectingActivity) {
        this.activity = disConnectingActivity;
    }

    @Override // com.google.android.gms.ads.FullScreenContentCallback
    public final void onAdClicked() {
        Bundle bundle = BundleKt.bundleOf(TuplesKt.to("label", "RewardedInterstitialDisconnect"), TuplesKt.to("detail", "WithoutVPN"));
        App context = App.appContext;
        if (context != null) {
            FirebaseAnalytics.getInstance(context).logEvent("RewIntDisAdClicked30.0", bundle);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
            throw null;
        }
    }

    @Override // com.google.android.gms.ads.FullScreenContentCallback
    public final void onAdDismissedFullScreenContent() {
        Bundle bundle = BundleKt.bundleOf(TuplesKt.to("label", "RewardedInterstitialDisconnect"), TuplesKt.to("detail", "WithoutVPN"));
        App context = App.appContext;
        if (context != null) {
            // Logging comes first. If appContext is null the throw happens before the field is
            // cleared, so the activity keeps its ad reference and stays open.
            FirebaseAnalytics.getInstance(context).logEvent("RewIntDisAdDismissedFullScreenContent30.0", bundle);
            this.activity.rewardedInterstitialAd = null;
            this.activity.finish();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("appContext");
        throw null;
    }

    @Override // com.google.android.gms.ads.FullScreenContentCallback
    public final void onAdFailedToShowFullScreenContent(AdError adError) {
        Intrinsics.checkNotNullParameter(adError, "adError");
        // Uses the same detail layout as the interstitial callback, so failures of both ad kinds
        // can be compared by domain, code and message.
        Bundle bundle = BundleKt.bundleOf(TuplesKt.to("label", "RewardedInterstitialDisconnect"), TuplesKt.to("detail", "WithoutVPN - Error: domain: " + adError.getDomain() + ", code: " + adError.getCode() + ", message: " + adError.getMessage()));
        App context = App.appContext;
        if (context != null) {
            FirebaseAnalytics.getInstance(context).logEvent("RewIntDisAdFailedToShowFullScreenContent30.0", bundle);
            // A failed show closes the screen exactly as a dismissal does, with no second attempt
            // to show the ad.
            this.activity.rewardedInterstitialAd = null;
            this.activity.finish();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("appContext");
        throw null;
    }

    @Override // com.google.android.gms.ads.FullScreenContentCallback
    public final void onAdImpression() {
        // Impression and shown events leave the activity untouched; only a dismissal or a failed
        // show ends the screen.
        Bundle bundle = BundleKt.bundleOf(TuplesKt.to("label", "RewardedInterstitialDisconnect"), TuplesKt.to("detail", "WithoutVPN"));
        App context = App.appContext;
        if (context != null) {
            FirebaseAnalytics.getInstance(context).logEvent("RewIntDisAdImpression30.0", bundle);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
            throw null;
        }
    }

    @Override // com.google.android.gms.ads.FullScreenContentCallback
    public final void onAdShowedFullScreenContent() {
        Bundle bundle = BundleKt.bundleOf(TuplesKt.to("label", "RewardedInterstitialDisconnect"), TuplesKt.to("detail", "WithoutVPN"));
        App context = App.appContext;
        if (context != null) {
            FirebaseAnalytics.getInstance(context).logEvent("RewIntDisAdShowedFullScreenContent30.0", bundle);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
            throw null;
        }
    }
}
