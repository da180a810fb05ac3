/*
 * Drives the connecting screen from SDK readiness to its next step through one connect ad.
 * onInitializationComplete reads mode to pick the ad format and loads it. Each load callback then
 * either shows the ad with an AdClosedCallback attached or, on a load failure, goes straight to
 * onAdFinished. AdClosedCallback sends both dismissal and a failure to show into that same method,
 * so every ending path meets in onAdFinished, which reads mode a second time to choose the
 * outcome.
 */
package app.ads;

import android.content.Intent;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.selrabex.jimbo2023.app.ui.ConnectingActivity;

import prefs.AppPreferences;

/**
 * Runs after the ads SDK initialized on the connecting screen: loads the connect ad (modes 0 and 3
 * the rewarded interstitial, 1 and 2 the interstitial) and shows it. When it is closed, cannot be
 * shown or cannot be loaded, modes 0 and 1 (VPN already up) end through handleConnectionResult, and
 * modes 2 and 3 (ads before the VPN) ask the home screen to connect and show the connected state.
 */
public final class ConnectAdsInitListener implements OnInitializationCompleteListener {
    public final ConnectingActivity activity;
    public final int mode;

    public ConnectAdsInitListener(ConnectingActivity connectingActivity, int mode) {
        this.activity = connectingActivity;
        this.mode = mode;
    }

    @Override // com.google.android.gms.ads.initialization.OnInitializationCompleteListener
    public final void onInitializationComplete(InitializationStatus initializationStatus) {
        // Modes 0 and 3 take the rewarded format; any other value, including 1 and 2, takes the
        // interstitial branch below.
        if (this.mode == 0 || this.mode == 3) {
            RewardedInterstitialAd.load(this.activity,
                    AppPreferences.ConfigKeys.REWARD_INTERSTITIAL_CONNECT_AD_UNIT.getString(),
                    new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
                        @Override // com.google.android.gms.ads.AdLoadCallback
                        public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {
                            // The callback is attached before show so that a dismissal or a show
                            // failure reaches onAdFinished; without it no ending path would run
                            // for this ad.
                            rewardedInterstitialAd.setFullScreenContentCallback(new AdClosedCallback());
                            // The activity is passed twice: as the Activity the ad is shown over
                            // and as the reward listener, so ConnectingActivity has to implement
                            // OnUserEarnedRewardListener.
                            rewardedInterstitialAd.show(activity, activity);
                        }

                        @Override // com.google.android.gms.ads.AdLoadCallback
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // A load failure is treated like a closed ad, so the connect flow goes
                            // on without any ad.
                            onAdFinished();
                        }
                    });
        } else {
            InterstitialAd.load(this.activity,
                    AppPreferences.ConfigKeys.INTERSTITIAL_CONNECT_AD_UNIT.getString(),
                    new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                        @Override // com.google.android.gms.ads.AdLoadCallback
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            interstitialAd.setFullScreenContentCallback(new AdClosedCallback());
                            interstitialAd.show(activity);
                        }

                        @Override // com.google.android.gms.ads.AdLoadCallback
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            onAdFinished();
                        }
                    });
        }
    }

    private void onAdFinished() {
        // Modes 0 and 1 leave the result to the screen's own handling. Every other mode sends the
        // connect broadcast and then switches the screen to its connected state right away,
        // without waiting for any reply.
        if (this.mode == 0 || this.mode == 1) {
            this.activity.handleConnectionResult();
        } else {
            this.activity.sendBroadcast(new Intent("janavpnconnectV2rayBroadCastIntentFilter"));
            this.activity.showConnectedState();
        }
    }

    /**
     * An inner class so it can reach onAdFinished and mode of the enclosing listener; each loaded
     * ad gets a new instance.
     */
    private final class AdClosedCallback extends FullScreenContentCallback {
        @Override // com.google.android.gms.ads.FullScreenContentCallback
        public void onAdDismissedFullScreenContent() {
            onAdFinished();
        }

        @Override // com.google.android.gms.ads.FullScreenContentCallback
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            onAdFinished();
        }
    }
}
