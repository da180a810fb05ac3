/*
 * Picks and starts loading the disconnect ad once the Mobile Ads SDK reports it is ready. The ad
 * unit id is read from AppPreferences at that moment, and the disconnecting screen is handed to
 * the load callback so the ad is shown over it. The listener keeps only the screen and the mode,
 * both fixed at construction, and it loads whatever the initialization status reports.
 */
package app.ads;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.selrabex.jimbo2023.app.ui.DisConnectingActivity;

import prefs.AppPreferences;

/**
 * Runs after the ads SDK initialized on the disconnecting screen: mode 1 loads the rewarded
 * disconnect interstitial, mode 0 the plain one; their load callbacks then show it or finish.
 */
public final class AdsInitListener implements OnInitializationCompleteListener {
    public final DisConnectingActivity activity;
    public final int mode;

    public AdsInitListener(DisConnectingActivity disConnectingActivity, int mode) {
        this.activity = disConnectingActivity;
        this.mode = mode;
    }

    @Override // com.google.android.gms.ads.initialization.OnInitializationCompleteListener
    public final void onInitializationComplete(InitializationStatus initializationStatus) {
        // Only 1 selects the rewarded unit; 0 and every other value, for example 2, fall through
        // to the plain interstitial.
        if (this.mode == 1) {
            RewardedInterstitialAd.load(this.activity,
                    AppPreferences.ConfigKeys.REWARD_INTERSTITIAL_DIS_CONNECT_AD_UNIT.getString(),
                    new AdRequest.Builder().build(), new RewardedInterstitialLoadCallback(this.activity));
        } else {
            InterstitialAd.load(this.activity,
                    AppPreferences.ConfigKeys.INTERSTITIAL_DISCONNECT_AD_UNIT.getString(),
                    new AdRequest.Builder().build(), new InterstitialLoadCallback(this.activity));
        }
    }
}
