/*
 * Reacts to the full-screen lifecycle of the disconnect interstitial, which
 * InterstitialLoadCallback attaches once the ad loads. Every event is logged to Firebase Analytics
 * with the label InterstitialDisconnect and a WithoutVPN detail, and a failed show adds an error
 * description to that detail. Dismissal and a failed show also clear the activity's interstitialAd
 * and finish the activity, so either one ends the disconnect screen. Click, impression and shown
 * events only log.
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

public final class InterstitialDisconnectCallback extends FullScreenContentCallback {
    /**
     * Activity whose interstitialAd field is cleared, and which is finished, when the ad goes
     * away.
     */
    public final DisConnectingActivity activity;

    public InterstitialDisconnectCallback(DisConnectingActivity disConnectingActivity) {
        this.activity = disConnectingActivity;
    }

    @Override // com.google.android.gms.ads.FullScreenContentCallback
    public final void onAdClicked() {
        Bundle bundle = BundleKt.bundleOf(TuplesKt.to("label", "InterstitialDisconnect"), TuplesKt.to("detail", "WithoutVPN"));
        App context = App.appContext;
        // App.appContext is set at application start; if it is still null, this throws the Kotlin
        // uninitialized-property error instead of dropping the event quietly.
        if (context != null) {
            FirebaseAnalytics.getInstance(context).logEvent("IntDisAdClicked30.0", bundle);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("appContext");
        throw null;
    }

    @Override // com.google.android.gms.ads.FullScreenContentCallback
    public final void onAdDismissedFullScreenContent() {
        // The order is log, clear, finish. A null appContext throws before the field is cleared,
        // leaving interstitialAd set and the activity open.
        Bundle bundle = BundleKt.bundleOf(TuplesKt.to("label", "InterstitialDisconnect"), TuplesKt.to("detail", "WithoutVPN"));
        App context = App.appContext;
        if (context != null) {
            FirebaseAnalytics.getInstance(context).logEvent("IntDisAdDismissedFullScreenContent30.0", bundle);
            this.activity.interstitialAd = null;
            this.activity.finish();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("appContext");
        throw null;
    }

    @Override // com.google.android.gms.ads.FullScreenContentCallback
    public final void onAdFailedToShowFullScreenContent(AdError adError) {
        Intrinsics.checkNotNullParameter(adError, "adError");
        // The detail joins the error's domain, code and message: domain D, code 3 and message M
        // give "WithoutVPN - Error: domain: D, code: 3, message: M".
        Bundle bundle = BundleKt.bundleOf(TuplesKt.to("label", "InterstitialDisconnect"), TuplesKt.to("detail", "WithoutVPN - Error: domain: " + adError.getDomain() + ", code: " + adError.getCode() + ", message: " + adError.getMessage()));
        App context = App.appContext;
        if (context != null) {
            FirebaseAnalytics.getInstance(context).logEvent("IntDisAdFailedToShowFullScreenContent30.0", bundle);
            // A failed show is handled like a dismissal: the ad reference is dropped and the
            // activity finishes, with no retry.
            this.activity.interstitialAd = null;
            this.activity.finish();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("appContext");
        throw null;
    }

    @Override // com.google.android.gms.ads.FullScreenContentCallback
    public final void onAdImpression() {
        // Impression and shown events leave the activity as it is until a dismissal or a failed
        // show.
        Bundle bundle = BundleKt.bundleOf(TuplesKt.to("label", "InterstitialDisconnect"), TuplesKt.to("detail", "WithoutVPN"));
        App context = App.appContext;
        if (context != null) {
            FirebaseAnalytics.getInstance(context).logEvent("IntDisAdImpression30.0", bundle);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
            throw null;
        }
    }

    @Override // com.google.android.gms.ads.FullScreenContentCallback
    public final void onAdShowedFullScreenContent() {
        Bundle bundle = BundleKt.bundleOf(TuplesKt.to("label", "InterstitialDisconnect"), TuplesKt.to("detail", "WithoutVPN"));
        App context = App.appContext;
        if (context != null) {
            FirebaseAnalytics.getInstance(context).logEvent("IntDisAdShowedFullScreenContent30.0", bundle);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
            throw null;
        }
    }
}
