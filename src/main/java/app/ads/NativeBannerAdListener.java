package app.ads;

import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrabex.jimbo2023.app.App;

import format.DetailFormatter;
import kotlin.jvm.internal.Intrinsics;

/**
 * Native banner listener that only logs to analytics. No event changes ad or activity state. The
 * detail is empty except on load failure.
 */
public final class NativeBannerAdListener extends AdListener {
    @Override // com.google.android.gms.ads.AdListener
    public final void onAdClicked() {
        Bundle bundle = (Bundle) androidx.fragment.app.l_2.c("label", "NativeBanner", "detail", "");
        App.AppCompanion appCompanion = App.Companion;
        App context = App.instance;
        // A null App.instance throws instead of losing the event; every handler in this class
        // follows the same rule.
        if (context != null) {
            FirebaseAnalytics.getInstance(context).a.zzy("NatDisDialogAdClicked30.0", bundle);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
            throw null;
        }
    }

    @Override // com.google.android.gms.ads.AdListener
    public final void onAdClosed() {
        Bundle bundle = (Bundle) androidx.fragment.app.l_2.c("label", "NativeBanner", "detail", "");
        App.AppCompanion appCompanion = App.Companion;
        App context = App.instance;
        if (context != null) {
            FirebaseAnalytics.getInstance(context).a.zzy("NatDisDialogAdClosed30.0", bundle);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
            throw null;
        }
    }

    @Override // com.google.android.gms.ads.AdListener
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        Intrinsics.checkNotNullParameter(loadAdError, "loadAdError");
        // With an empty prefix, the detail holds only the domain, code and message of the load
        // error.
        Bundle bundle = (Bundle) androidx.fragment.app.l_2.c("label", "NativeBanner", "detail", DetailFormatter.concat("", "domain: " + loadAdError.getDomain() + ", code: " + loadAdError.getCode() + ", message: " + loadAdError.getMessage(), "detail"));
        App.AppCompanion appCompanion = App.Companion;
        App context = App.instance;
        if (context != null) {
            FirebaseAnalytics.getInstance(context).a.zzy("NatDisDialogAdFailedToLoad30.0", bundle);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
            throw null;
        }
    }

    @Override // com.google.android.gms.ads.AdListener
    public final void onAdImpression() {
        Bundle bundle = (Bundle) androidx.fragment.app.l_2.c("label", "NativeBanner", "detail", "");
        App.AppCompanion appCompanion = App.Companion;
        App context = App.instance;
        if (context != null) {
            FirebaseAnalytics.getInstance(context).a.zzy("NatDisDialogAdImpression30.0", bundle);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
            throw null;
        }
    }

    @Override // com.google.android.gms.ads.AdListener
    public final void onAdLoaded() {
        Bundle bundle = (Bundle) androidx.fragment.app.l_2.c("label", "NativeBanner", "detail", "");
        App.AppCompanion appCompanion = App.Companion;
        App context = App.instance;
        if (context != null) {
            FirebaseAnalytics.getInstance(context).a.zzy("NatDisDialogAdLoaded30.0", bundle);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
            throw null;
        }
    }

    @Override // com.google.android.gms.ads.AdListener
    public final void onAdOpened() {
        Bundle bundle = (Bundle) androidx.fragment.app.l_2.c("label", "NativeBanner", "detail", "");
        App.AppCompanion appCompanion = App.Companion;
        App context = App.instance;
        if (context != null) {
            FirebaseAnalytics.getInstance(context).a.zzy("NatDisDialogAdOpened30.0", bundle);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
            throw null;
        }
    }

    @Override // com.google.android.gms.ads.AdListener
    public final void onAdSwipeGestureClicked() {
        Bundle bundle = (Bundle) androidx.fragment.app.l_2.c("label", "NativeBanner", "detail", "");
        App.AppCompanion appCompanion = App.Companion;
        App context = App.instance;
        if (context != null) {
            FirebaseAnalytics.getInstance(context).a.zzy("NatDisDialogAdSwipeGestureClicked30.0", bundle);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
            throw null;
        }
    }
}
