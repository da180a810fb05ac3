/*
 * Receives the result of loading the disconnect interstitial and hands control back to the
 * activity on both outcomes. A failure is logged with the error details and leaves interstitialAd
 * null. A success is logged, and the ad is stored in the activity with an
 * InterstitialDisconnectCallback attached. Both paths end in showAdOrFinish, so the activity finds
 * the field set or null when it decides.
 */
package app.ads;

import android.os.Bundle;

import androidx.core.os.BundleKt;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrabex.jimbo2023.app.App;
import com.selrabex.jimbo2023.app.ui.DisConnectingActivity;

import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;

public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    public final DisConnectingActivity activity;

    public InterstitialLoadCallback(DisConnectingActivity disConnectingActivity) {
        this.activity = disConnectingActivity;
    }

    @Override // com.google.android.gms.ads.AdLoadCallback
    public final void onAdFailedToLoad(LoadAdError adError) {
        Intrinsics.checkNotNullParameter(adError, "adError");
        Bundle bundle = BundleKt.bundleOf(TuplesKt.to("label", "InterstitialDisconnect"), TuplesKt.to("detail", "WithoutVPN - Error:domain: " + adError.getDomain() + ", code: " + adError.getCode() + ", message: " + adError.getMessage()));
        App context = App.appContext;
        if (context != null) {
            FirebaseAnalytics.getInstance(context).logEvent("IntDisAdFailedToLoad30.0", bundle);
            // Nulling the field before showAdOrFinish means the activity sees no interstitial on
            // this path.
            this.activity.interstitialAd = null;
            this.activity.showAdOrFinish();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("appContext");
        throw null;
    }

    @Override // com.google.android.gms.ads.AdLoadCallback
    public final void onAdLoaded(InterstitialAd interstitialAd) {
        Intrinsics.checkNotNullParameter(interstitialAd, "interstitialAd");
        // Built with putString rather than bundleOf, but it carries the same label and detail keys
        // as the other events.
        Bundle bundle = new Bundle();
        bundle.putString("label", "InterstitialDisconnect");
        bundle.putString("detail", "WithoutVPN");
        App context = App.appContext;
        if (context != null) {
            FirebaseAnalytics.getInstance(context).logEvent("IntDisAdLoaded30.0", bundle);
            this.activity.interstitialAd = interstitialAd;
            // The content callback is attached before showAdOrFinish, so any show started from
            // that call already reports dismissal and failure to InterstitialDisconnectCallback.
            interstitialAd.setFullScreenContentCallback(new InterstitialDisconnectCallback(this.activity));
            this.activity.showAdOrFinish();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("appContext");
        throw null;
    }
}
