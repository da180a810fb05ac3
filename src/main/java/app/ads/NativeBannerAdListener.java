/*
 * Reports the lifecycle of a native banner ad to Firebase Analytics and does nothing else: it
 * holds no state and touches no activity or ad reference. Each handler sends one event whose name
 * starts with NatDisDialogAd and ends with 30.0, under the label NativeBanner. Only the
 * load-failure handler builds its detail from data; the others send the detail key with the same
 * fixed value.
 */
package app.ads;

import android.os.Bundle;

import androidx.core.os.BundleKt;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrabex.jimbo2023.app.App;

import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Takes no constructor arguments and keeps no fields, so each handler depends only on the event
 * and App.appContext.
 */
public final class NativeBannerAdListener extends AdListener {
    @Override // com.google.android.gms.ads.AdListener
    public final void onAdClicked() {
        Bundle bundle = BundleKt.bundleOf(TuplesKt.to("label", "NativeBanner"), TuplesKt.to("detail", ""));
        App context = App.appContext;
        // A null App.appContext throws instead of losing the event; every handler in this class
        // follows the same rule.
        if (context != null) {
            // FirebaseAnalytics.getInstance returns the shared instance for the app, so calling it
            // in each handler does not create a new analytics object.
            FirebaseAnalytics.getInstance(context).logEvent("NatDisDialogAdClicked30.0", bundle);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
            throw null;
        }
    }

    @Override // com.google.android.gms.ads.AdListener
    public final void onAdClosed() {
        Bundle bundle = BundleKt.bundleOf(TuplesKt.to("label", "NativeBanner"), TuplesKt.to("detail", ""));
        App context = App.appContext;
        if (context != null) {
            // Closing is only logged; unlike the full-screen callbacks, this handler finishes no
            // screen.
            FirebaseAnalytics.getInstance(context).logEvent("NatDisDialogAdClosed30.0", bundle);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
            throw null;
        }
    }

    @Override // com.google.android.gms.ads.AdListener
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        Intrinsics.checkNotNullParameter(loadAdError, "loadAdError");
        // The detail is built from the load error: domain D, code 3 and message M give "domain: D,
        // code: 3, message: M". It has no WithoutVPN prefix, unlike the full-screen callbacks.
        Bundle bundle = BundleKt.bundleOf(TuplesKt.to("label", "NativeBanner"), TuplesKt.to("detail", "domain: " + loadAdError.getDomain() + ", code: " + loadAdError.getCode() + ", message: " + loadAdError.getMessage()));
        App context = App.appContext;
        if (context != null) {
            FirebaseAnalytics.getInstance(context).logEvent("NatDisDialogAdFailedToLoad30.0", bundle);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
            throw null;
        }
    }

    @Override // com.google.android.gms.ads.AdListener
    public final void onAdImpression() {
        Bundle bundle = BundleKt.bundleOf(TuplesKt.to("label", "NativeBanner"), TuplesKt.to("detail", ""));
        App context = App.appContext;
        if (context != null) {
            FirebaseAnalytics.getInstance(context).logEvent("NatDisDialogAdImpression30.0", bundle);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
            throw null;
        }
    }

    @Override // com.google.android.gms.ads.AdListener
    public final void onAdLoaded() {
        Bundle bundle = BundleKt.bundleOf(TuplesKt.to("label", "NativeBanner"), TuplesKt.to("detail", ""));
        App context = App.appContext;
        if (context != null) {
            FirebaseAnalytics.getInstance(context).logEvent("NatDisDialogAdLoaded30.0", bundle);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
            throw null;
        }
    }

    @Override // com.google.android.gms.ads.AdListener
    public final void onAdOpened() {
        Bundle bundle = BundleKt.bundleOf(TuplesKt.to("label", "NativeBanner"), TuplesKt.to("detail", ""));
        App context = App.appContext;
        if (context != null) {
            FirebaseAnalytics.getInstance(context).logEvent("NatDisDialogAdOpened30.0", bundle);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
            throw null;
        }
    }

    @Override // com.google.android.gms.ads.AdListener
    public final void onAdSwipeGestureClicked() {
        Bundle bundle = BundleKt.bundleOf(TuplesKt.to("label", "NativeBanner"), TuplesKt.to("detail", ""));
        App context = App.appContext;
        if (context != null) {
            // Swipe-gesture clicks have their own event name, so they are counted separately from
            // ordinary clicks.
            FirebaseAnalytics.getInstance(context).logEvent("NatDisDialogAdSwipeGestureClicked30.0", bundle);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
            throw null;
        }
    }
}
