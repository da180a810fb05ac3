/*
 * Drives the ad step of the disconnect screen as a Runnable whose action code picks the work.
 * Action 0 sends the stop broadcast and schedules a new task with action 2 on the main looper two
 * seconds later. Action 1 goes straight to the activity's showAdOrFinish. Any other value sets
 * consent flags on each mediation SDK and then starts the Mobile Ads SDK, preferring the rewarded
 * interstitial setup and falling back to the plain interstitial; with neither configured it calls
 * showAdOrFinish. Each task reads and writes through the DisConnectingActivity it was built with.
 */
package app.ads;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.adcolony.sdk.AdColonyAppOptions;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.ads.mediation.inmobi.InMobiConsent;
import com.google.android.gms.ads.MobileAds;
import com.inmobi.sdk.InMobiSdk;
import com.ironsource.mediationsdk.IronSource;
import com.selrabex.jimbo2023.app.ui.DisConnectingActivity;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.warren.Vungle;

import org.json.JSONException;
import org.json.JSONObject;

import prefs.AppPreferences;
import consent.ConsentManager;
import gdpr.GdprConsent;
import logging.ErrorLogger;
import mytarget.MyTargetConsent;
import privacy.PrivacyPolicy;
import tapjoy.TapjoyBridge;

/**
 * Both fields are final and set once in the constructor, so a given task always repeats the same
 * action on the same activity.
 */
public final class DisconnectAdTask implements Runnable {
    /**
     * Switch selector: 0 and 1 have their own cases, and every other int, including the 2 posted
     * from case 0, runs the consent and initialization branch.
     */
    public final int action;
    /**
     * Activity that sends the stop broadcast, serves as context and log-tag source for each SDK
     * call, and is handed on to AdsInitListener.
     */
    public final DisConnectingActivity activity;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0: {
                // Stops the V2Ray service, then prepares the disconnect ad two seconds later.
                // The stop broadcast goes out first so the tunnel is torn down before any ad
                // traffic starts; the ad work is then deferred rather than run in the same frame.
                this.activity.sendBroadcast(new Intent("janavpnStopV2rayServiceAndDisconnectIntentFilter"));
                // Posting to the main looper runs the follow-up on the UI thread, whatever thread
                // ran this task. The 2000 ms delay counts from this call, and because the new task
                // carries action 2 it lands in the default branch.
                new Handler(Looper.getMainLooper()).postDelayed(new DisconnectAdTask(this.activity, 2), 2000L);
                return;
            }
            case 1: {
                // Skips all consent and SDK setup and leaves the outcome to the activity.
                this.activity.showAdOrFinish();
                return;
            }
            default: {
                // Grants consent to the mediation networks and initializes the ads SDK;
                // without a configured disconnect ad it goes straight on.
                DisConnectingActivity disConnectingActivity = this.activity;
                // Both conditions must hold. For example, REW_INT_DIS_ACTIVE true with a null
                // rewarded unit falls through to the interstitial check, which then succeeds if
                // INT_DIS_ACTIVE is true and its unit is set. When both kinds are fully
                // configured, this rewarded branch wins and the interstitial one is never reached.
                if (AppPreferences.ConfigKeys.REW_INT_DIS_ACTIVE.getBoolean()
                        && AppPreferences.ConfigKeys.REWARD_INTERSTITIAL_DIS_CONNECT_AD_UNIT.getString() != null) {
                    // Each SDK gets its own try block, so an exception from one SDK is logged and
                    // the remaining SDKs still receive their settings before MobileAds.initialize
                    // runs.
                    try {
                        AdColonyAppOptions appOptions = AdColonyMediationAdapter.getAppOptions();
                        appOptions.f("GDPR", true);
                        appOptions.e("GDPR");
                        appOptions.f("CCPA", true);
                        appOptions.e("CCPA");
                    } catch (Exception e1) {
                        // The second argument names the load routine and the fourth names the SDK
                        // step, so a logged failure shows which settings block threw. Every block
                        // in this branch uses the rewarded routine's name.
                        ErrorLogger.log(disConnectingActivity.tag, "loadRewardInterstitialDisconnectWithoutVPN", e1, "AdColony settings");
                    }
                    try {
                        AppLovinPrivacySettings.setHasUserConsent(true, disConnectingActivity);
                        AppLovinPrivacySettings.setIsAgeRestrictedUser(true, disConnectingActivity);
                        AppLovinPrivacySettings.setDoNotSell(true, disConnectingActivity);
                    } catch (Exception e1) {
                        ErrorLogger.log(disConnectingActivity.tag, "loadRewardInterstitialDisconnectWithoutVPN", e1, "AppLovin settings");
                    }
                    try {
                        ConsentManager.addConsent(disConnectingActivity, new GdprConsent(GdprConsent.Level.NON_BEHAVIORAL));
                    } catch (Exception e1) {
                        ErrorLogger.log(disConnectingActivity.tag, "loadRewardInterstitialDisconnectWithoutVPN", e1, "Chartboost settings");
                    }
                    try {
                        IronSource.setConsent(true);
                        IronSource.setMetaData("do_not_sell", "true");
                    } catch (Exception e1) {
                        ErrorLogger.log(disConnectingActivity.tag, "loadRewardInterstitialDisconnectWithoutVPN", e1, "IronSource settings");
                    }
                    try {
                        JSONObject object = new JSONObject();
                        // The inner catch covers only JSONException from put. A failed put still
                        // lets updateGDPRConsent run with whatever keys were added before it, and
                        // the outer catch covers the update call itself.
                        try {
                            object.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, true);
                            object.put("gdpr", "1");
                        } catch (JSONException e1) {
                            ErrorLogger.log(disConnectingActivity.tag, "loadRewardInterstitialDisconnectWithoutVPN", e1,
                                    "InMobi settings JSONException ");
                        }
                        InMobiConsent.updateGDPRConsent(object);
                    } catch (Exception e1) {
                        ErrorLogger.log(disConnectingActivity.tag, "loadRewardInterstitialDisconnectWithoutVPN", e1, "InMobi settings");
                    }
                    try {
                        // Each key gets its own MetaData object and commit, so the gdpr key is
                        // already committed if building or committing the second object throws.
                        MetaData data = new MetaData(disConnectingActivity);
                        data.set("gdpr.consent", true);
                        data.commit();
                        MetaData data1 = new MetaData(disConnectingActivity);
                        data1.set("privacy.consent", true);
                        data1.commit();
                    } catch (Exception e1) {
                        ErrorLogger.log(disConnectingActivity.tag, "loadRewardInterstitialDisconnectWithoutVPN", e1, "unity settings");
                    }
                    try {
                        InneractiveAdManager.setGdprConsent(true);
                        InneractiveAdManager.setGdprConsentString("myGdprConsentString");
                        InneractiveAdManager.setUSPrivacyString("myUSPrivacyString");
                    } catch (Exception e1) {
                        ErrorLogger.log(disConnectingActivity.tag, "loadRewardInterstitialDisconnectWithoutVPN", e1, "Fyber settings");
                    }
                    try {
                        // One OPTED_IN value serves both the GDPR update, which also takes a fixed
                        // version string, and the CCPA update.
                        Vungle.Consent consent = Vungle.Consent.OPTED_IN;
                        Vungle.updateConsentStatus(consent, "1.0.0");
                        Vungle.updateCCPAStatus(consent);
                    } catch (Exception e1) {
                        ErrorLogger.log(disConnectingActivity.tag, "loadRewardInterstitialDisconnectWithoutVPN", e1, "Vungle settings");
                    }
                    try {
                        // The policy object is fetched once for the GDPR and consent calls and
                        // fetched again for the US privacy call.
                        PrivacyPolicy privacyPolicy = TapjoyBridge.getPrivacyPolicy();
                        privacyPolicy.applyGdpr();
                        privacyPolicy.applyConsent();
                        TapjoyBridge.getPrivacyPolicy().applyUsPrivacy();
                    } catch (Exception e1) {
                        ErrorLogger.log(disConnectingActivity.tag, "loadRewardInterstitialDisconnectWithoutVPN", e1, "Tapjoy settings");
                    }
                    try {
                        // These are plain static assignments and, like every block above, they
                        // complete before MobileAds.initialize is called.
                        MyTargetConsent.userConsent = true;
                        MyTargetConsent.userAgeRestricted = true;
                        MyTargetConsent.ccpaUserConsent = true;
                    } catch (Exception e1) {
                        ErrorLogger.log(disConnectingActivity.tag, "loadRewardInterstitialDisconnectWithoutVPN", e1, "MyTarget settings");
                    }
                    // Initialization starts only after every consent block above has finished or
                    // logged its failure. The listener receives 1 here and 0 in the interstitial
                    // branch; that value is the only difference between the two initialization
                    // calls.
                    MobileAds.initialize(disConnectingActivity, new AdsInitListener(disConnectingActivity, 1));
                } else if (AppPreferences.ConfigKeys.INT_DIS_ACTIVE.getBoolean()
                        && AppPreferences.ConfigKeys.INTERSTITIAL_DISCONNECT_AD_UNIT.getString() != null) {
                    // This branch runs only when the rewarded check fails and INT_DIS_ACTIVE is
                    // true with a non-null interstitial unit. It repeats the same consent blocks
                    // in the same order.
                    try {
                        AdColonyAppOptions appOptions = AdColonyMediationAdapter.getAppOptions();
                        appOptions.f("GDPR", true);
                        appOptions.e("GDPR");
                        appOptions.f("CCPA", true);
                        appOptions.e("CCPA");
                    } catch (Exception e1) {
                        // Log entries from this branch carry the interstitial routine name, which
                        // tells a failure report which branch was running.
                        ErrorLogger.log(disConnectingActivity.tag, "loadInterstitialConnectByVPN", e1, "AdColony settings");
                    }
                    try {
                        AppLovinPrivacySettings.setHasUserConsent(true, disConnectingActivity);
                        AppLovinPrivacySettings.setIsAgeRestrictedUser(true, disConnectingActivity);
                        AppLovinPrivacySettings.setDoNotSell(true, disConnectingActivity);
                    } catch (Exception e1) {
                        ErrorLogger.log(disConnectingActivity.tag, "loadInterstitialConnectByVPN", e1, "AppLovin settings");
                    }
                    try {
                        ConsentManager.addConsent(disConnectingActivity, new GdprConsent(GdprConsent.Level.NON_BEHAVIORAL));
                    } catch (Exception e1) {
                        ErrorLogger.log(disConnectingActivity.tag, "loadInterstitialConnectByVPN", e1, "Chartboost settings");
                    }
                    try {
                        IronSource.setConsent(true);
                        IronSource.setMetaData("do_not_sell", "true");
                    } catch (Exception e1) {
                        ErrorLogger.log(disConnectingActivity.tag, "loadInterstitialConnectByVPN", e1, "IronSource settings");
                    }
                    try {
                        JSONObject object = new JSONObject();
                        try {
                            object.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, true);
                            object.put("gdpr", "1");
                        } catch (JSONException e1) {
                            ErrorLogger.log(disConnectingActivity.tag, "loadInterstitialConnectByVPN", e1, "InMobi settings JSONException ");
                        }
                        InMobiConsent.updateGDPRConsent(object);
                    } catch (Exception e1) {
                        ErrorLogger.log(disConnectingActivity.tag, "loadInterstitialConnectByVPN", e1, "InMobi settings");
                    }
                    try {
                        MetaData data = new MetaData(disConnectingActivity);
                        data.set("gdpr.consent", true);
                        data.commit();
                        MetaData data1 = new MetaData(disConnectingActivity);
                        data1.set("privacy.consent", true);
                        data1.commit();
                    } catch (Exception e1) {
                        ErrorLogger.log(disConnectingActivity.tag, "loadInterstitialConnectByVPN", e1, "unity settings");
                    }
                    try {
                        InneractiveAdManager.setGdprConsent(true);
                        InneractiveAdManager.setGdprConsentString("myGdprConsentString");
                        InneractiveAdManager.setUSPrivacyString("myUSPrivacyString");
                    } catch (Exception e1) {
                        ErrorLogger.log(disConnectingActivity.tag, "loadInterstitialConnectByVPN", e1, "Fyber settings");
                    }
                    try {
                        Vungle.Consent consent = Vungle.Consent.OPTED_IN;
                        Vungle.updateConsentStatus(consent, "1.0.0");
                        Vungle.updateCCPAStatus(consent);
                    } catch (Exception e1) {
                        ErrorLogger.log(disConnectingActivity.tag, "loadInterstitialConnectByVPN", e1, "Vungle settings");
                    }
                    try {
                        PrivacyPolicy privacyPolicy = TapjoyBridge.getPrivacyPolicy();
                        privacyPolicy.applyGdpr();
                        privacyPolicy.applyConsent();
                        TapjoyBridge.getPrivacyPolicy().applyUsPrivacy();
                    } catch (Exception e1) {
                        ErrorLogger.log(disConnectingActivity.tag, "loadInterstitialConnectByVPN", e1, "Tapjoy settings");
                    }
                    try {
                        MyTargetConsent.userConsent = true;
                        MyTargetConsent.userAgeRestricted = true;
                        MyTargetConsent.ccpaUserConsent = true;
                    } catch (Exception e1) {
                        ErrorLogger.log(disConnectingActivity.tag, "loadInterstitialConnectByVPN", e1, "MyTarget settings");
                    }
                    // Same initialization as the rewarded branch, with 0 as the listener's second
                    // argument.
                    MobileAds.initialize(disConnectingActivity, new AdsInitListener(disConnectingActivity, 0));
                } else {
                    // On this path no consent flag is set and MobileAds.initialize is never
                    // called; the activity decides at once.
                    disConnectingActivity.showAdOrFinish();
                }
                return;
            }
        }
    }

    /**
     * Any int is accepted without checks, and every value other than 0 and 1 behaves like 2.
     */
    public DisconnectAdTask(DisConnectingActivity disConnectingActivity, int action) {
        this.action = action;
        this.activity = disConnectingActivity;
    }
}
