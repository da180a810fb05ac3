/*
 * Runs the screen that waits for a connection test and then lets the user either continue or pick
 * a new server, and it starts ad loading along the way. onCreate builds the full-screen layout and
 * registers mMessageReceiver. It then either broadcasts a request to a service, when
 * LOAD_ADS_BY_VPN is set, or checks the active network itself and starts an ad path. When the
 * receiver gets key 61, it stores pingTime and connectionText and then calls loadConnectionAds or
 * showCannotConnectState. navigatingAway decides whether onPause broadcasts a disconnect and
 * finishes, and binding is null after onDestroy, so UI methods need a live activity.
 */
package com.selrabex.jimbo2023.app.ui

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import android.webkit.WebView
import app.ads.ConnectAdsInitListener
import callbacks.NativeAdLoadedListener
import com.applovin.sdk.AppLovinPrivacySettings
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter
import com.google.ads.mediation.inmobi.InMobiConsent
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics
import com.inmobi.sdk.InMobiSdk
import com.ironsource.mediationsdk.IronSource
import com.janavpn.jana2023vpn.R
import com.selrabex.jimbo2023.app.App
import com.unity3d.ads.metadata.MetaData
import com.vungle.warren.Vungle
import consent.ConsentManager
import databinding.ConnectingBinding
import gdpr.GdprConsent
import homescreen.BaseActivity
import java.io.Serializable
import java.util.Locale
import logging.ErrorLogger
import mytarget.MyTargetConsent
import org.json.JSONException
import org.json.JSONObject
import prefs.AppPreferences
import tapjoy.TapjoyBridge

class ConnectingActivity : BaseActivity(), OnUserEarnedRewardListener {

    /**
     * Tag passed to every ErrorLogger call in the class; the companion's loadConnectionAds reads
     * it through activity.logTag.
     */
    private val logTag = "ConnectingActivity"
    private var className = "ConnectingActivity"
    /**
     * View binding set in onCreate and set to null in onDestroy; every later use goes through !!,
     * so a UI method that runs after onDestroy throws.
     */
    var binding: ConnectingBinding? = null
    /**
     * When false, onPause broadcasts the stop-and-disconnect intent and finishes. It is set to
     * true by handleConnectionResult and by the continue button while no failure has been shown.
     */
    var navigatingAway = false
    /**
     * Native ad released in onDestroy if it holds one; this class never assigns it.
     */
    var nativeAd: NativeAd? = null
    private var interstitialAd: InterstitialAd? = null
    private var rewardedInterstitialAd: RewardedInterstitialAd? = null
    /**
     * Set to true by showConnectedState even when its own network check fails, and set back to
     * false by the continue button; the locals named connected in onCreate, showConnectedState and
     * loadConnectionAds shadow it.
     */
    var connected = false
    /**
     * Text for tvConnectionDelay, built from pingTime either by the receiver on success or by
     * showCannotConnectState; showConnectedState checks isInitialized because neither may have run
     * yet.
     */
    lateinit var connectionText: String
    /**
     * Set to true only by showCannotConnectState; the continue button reads it to decide whether
     * the connection is kept.
     */
    var cannotConnect = false
    /**
     * Last value parsed from a key-61 broadcast, compared against 6000. It stays 0 until a
     * broadcast arrives, so handleConnectionResult treats a call before any measurement as a
     * success.
     */
    private var pingTime = 0L
    /**
     * Main-thread handler for the CONNECT_DELAY callback, so showConnectedState runs on the UI
     * thread; onDestroy removes everything posted to it.
     */
    private val connectDelayHandler = Handler(Looper.getMainLooper())

    /**
     * Builds the base context for App.currentLanguage: it sets the JVM default locale, sets the
     * same locale on the resources configuration and attaches a configuration context. For
     * example, a language of "fa" gives Locale("fa") for every string this activity loads. If
     * newBase is null, configuration is null and newBase is passed on unchanged.
     */
    override fun attachBaseContext(newBase: Context?) {
        val lang = App.currentLanguage
        val myLocale = Locale(lang)
        Locale.setDefault(myLocale)
        val configuration = newBase?.resources?.configuration
        configuration?.setLocale(myLocale)
        val finalContext = if (configuration == null) newBase else newBase?.createConfigurationContext(configuration) ?: newBase
        super.attachBaseContext(finalContext)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // WebView needs its own data directory in every process other than the main one
            val processName: String? = run {
                // Finds this process's name by matching Process.myPid() against the running
                // processes; processName stays null if no entry matches, and manager!! throws if
                // the service lookup returns null.
                val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
                var processName: String? = null
                for (processInfo in manager!!.runningAppProcesses) {
                    if (processInfo.pid == Process.myPid()) {
                        processName = processInfo.processName
                        break
                    }
                }
                processName
            }
            // The suffix is set only for a named process other than the package's main process; it
            // has to be set before any WebView is created in this process.
            if (packageName != processName && processName != null) {
                WebView.setDataDirectorySuffix(processName)
            }
        }
        try {
            // The binding is inflated first because everything below uses its fields. If
            // inflation fails, the later !! uses throw outside the try.
            binding = ConnectingBinding.inflate(layoutInflater)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.decorView.windowInsetsController?.hide(
                    WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars()
                )
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                // requestWindowFeature has to run before setContentView below, or the framework
                // throws; on R and later the insets controller hides the bars instead.
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                @Suppress("DEPRECATION")
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            }

            setContentView(binding!!.root)
            try {
                // Only API 26 gets an unspecified orientation, and every other level is locked to
                // portrait; a failure here is logged and setup continues.
                requestedOrientation = when {
                    Build.VERSION.SDK_INT == Build.VERSION_CODES.O -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                    else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            } catch (e: Exception) {
                ErrorLogger.log(logTag, "OnCreate", e, "")
            }
            // Registered with a plain action filter and unregistered in onDestroy, so key
            // broadcasts reach mMessageReceiver only while this activity exists.
            registerReceiver(mMessageReceiver, IntentFilter("com.janavpn.jana2023vpn.action.activity"))

            // The same flag is set to true again in every onResume.
            AppPreferences.ConfigKeys.IS_CONNECTING_ACTIVITY_NOT_SEEN.setBoolean(true)

            if (intent.hasExtra("Config")) intent.getStringExtra("Config")!!
            binding!!.tvConnectingStatus.text = resources.getString(R.string.txt_checking_connection)
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "onCreate", e, "")

        }
        binding!!.btnContinue.setOnClickListener {
            // In the connected state the connection is kept; after a failure onPause also
            // broadcasts a disconnect.
            navigatingAway = !cannotConnect
            connected = false
            finish()
        }
        // Closing leaves navigatingAway false, so onPause then broadcasts the stop-and-disconnect
        // intent before the activity finishes.
        binding!!.ibClose.setOnClickListener {
            finish()
        }

        // In this mode the activity does no network check or ad setup of its own. It sends an
        // explicit-package broadcast with key 6 and empty content, and any exception is only
        // printed.
        if (AppPreferences.ConfigKeys.LOAD_ADS_BY_VPN.getBoolean()) {
            try {
                val serviceIntent = Intent()
                serviceIntent.action = "com.janavpn.jana2023vpn.action.service"
                serviceIntent.setPackage("com.janavpn.jana2023vpn")
                serviceIntent.putExtra("key", 6)
                serviceIntent.putExtra("content", "" as Serializable)
                sendBroadcast(serviceIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // The network counts as usable if the active network has a Wi-Fi, cellular or VPN
            // transport; a null capabilities object makes !! throw, which the catch turns into
            // false.
            val connManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val def = connManager.activeNetwork
            var connected = false
            if (def !== null) {
                try {
                    val capabilities =
                        connManager.getNetworkCapabilities(def)
                    connected = capabilities!!.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                } catch (e: Exception) {
                    connected = false
                }
            }


            // With a usable network, the rewarded interstitial path wins if it is active and has a
            // unit; otherwise the plain interstitial path is taken under the same test, and with
            // neither the connected state is shown at once. Without a network nothing in this
            // block runs.
            if (connected) {
                if (AppPreferences.ConfigKeys.REW_INT_CON_ACTIVE.getBoolean() && AppPreferences.ConfigKeys.REWARD_INTERSTITIAL_CONNECT_AD_UNIT.getString() != null) {
                    try {
                        // Each ad network's privacy settings sit in their own try, so a failure in
                        // one network is logged under its own label and the remaining networks and
                        // MobileAds.initialize still run.
                        try {
                            val ad = AdColonyMediationAdapter.getAppOptions()
                            ad.f("GDPR", true)
                            ad.e("GDPR");
                            ad.f("CCPA", true)
                            ad.e("CCPA");
                        } catch (e: Exception) {
                            ErrorLogger.log(logTag, "loadRewardInterstitialConnectByVPN", e, "AdColony settings")
                        }
                        try {
                            AppLovinPrivacySettings.setHasUserConsent(true, this)
                            AppLovinPrivacySettings.setIsAgeRestrictedUser(true, this)
                            AppLovinPrivacySettings.setDoNotSell(true, this)
                        } catch (e: Exception) {
                            ErrorLogger.log(logTag, "loadRewardInterstitialConnectByVPN", e, "AppLovin settings")
                        }
                        try {
                            ConsentManager.addConsent(
                                this,
                                GdprConsent(GdprConsent.Level.NON_BEHAVIORAL)
                            )
                        } catch (e: Exception) {
                            ErrorLogger.log(logTag, "loadRewardInterstitialConnectByVPN", e, "Chartboost settings")
                        }
                        try {
                            com.ironsource.mediationsdk.IronSource.setConsent(true)
                            com.ironsource.mediationsdk.IronSource.setMetaData("do_not_sell", "true");
                        } catch (e: Exception) {
                            ErrorLogger.log(logTag, "loadRewardInterstitialConnectByVPN", e, "IronSource settings")
                        }
                        try {
                            val consentObject = JSONObject()
                            try {
                                consentObject.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, true)
                                consentObject.put("gdpr", "1")
                            } catch (e: JSONException) {
                                ErrorLogger.log(logTag, "loadRewardInterstitialConnectByVPN", e, "InMobi settings JSONException ")
                            }
                            InMobiConsent.updateGDPRConsent(consentObject)
                        } catch (e: Exception) {
                            ErrorLogger.log(logTag, "loadRewardInterstitialConnectByVPN", e, "InMobi settings")
                        }
                        try {
                            // Unity metadata is written as two separate MetaData objects, and each
                            // one is committed on its own.
                            val metaData = MetaData(this)
                            metaData["gdpr.consent"] = true
                            metaData.commit()
                            val metaData2 = MetaData(this)
                            metaData2["privacy.consent"] = true
                            metaData2.commit()
                        } catch (e: Exception) {
                            ErrorLogger.log(logTag, "loadRewardInterstitialConnectByVPN", e, "unity settings")
                        }
                        try {
                            InneractiveAdManager.setGdprConsent(true)
                            InneractiveAdManager.setGdprConsentString("myGdprConsentString")
                            InneractiveAdManager.setUSPrivacyString("myUSPrivacyString")
                        } catch (e: Exception) {
                            ErrorLogger.log(logTag, "loadRewardInterstitialConnectByVPN", e, "Fyber settings")
                        }
                        try {
                            val consent = Vungle.Consent.OPTED_IN
                            Vungle.updateConsentStatus(consent, "1.0.0")
                            Vungle.updateCCPAStatus(consent)
                        } catch (e: Exception) {
                            ErrorLogger.log(logTag, "loadRewardInterstitialConnectByVPN", e, "Vungle settings")
                        }
                        try {
                            // The privacy policy object is fetched twice, once for the GDPR and
                            // consent calls and once for the US-privacy call.
                            val privacyPolicy = TapjoyBridge.getPrivacyPolicy()
                            privacyPolicy.applyGdpr()
                            privacyPolicy.applyConsent()
                            TapjoyBridge.getPrivacyPolicy().applyUsPrivacy()
                        } catch (e: Exception) {
                            ErrorLogger.log(logTag, "loadRewardInterstitialConnectByVPN", e, "Tapjoy settings")
                        }
                        try {
                            MyTargetConsent.userConsent = true
                            MyTargetConsent.userAgeRestricted = true
                            MyTargetConsent.ccpaUserConsent = true
                        } catch (e: Exception) {
                            ErrorLogger.log(logTag, "loadRewardInterstitialConnectByVPN", e, "MyTarget settings")
                        }
                        // The rewarded interstitial path here passes 3 to ConnectAdsInitListener;
                        // the interstitial path below passes 2, and loadConnectionAds passes 0 and
                        // 1, so each caller is told apart by that value.
                        MobileAds.initialize(this, ConnectAdsInitListener(this, 3))
                    } catch (e: Exception) {
                        ErrorLogger.log(logTag, "loadRewardInterstitialConnectWithoutVPN", e, "")
                    }
                } else if (AppPreferences.ConfigKeys.INT_CON_ACTIVE.getBoolean() && AppPreferences.ConfigKeys.INTERSTITIAL_CONNECT_AD_UNIT.getString() != null) {
                    try {
                        try {
                            val ad = AdColonyMediationAdapter.getAppOptions()
                            ad.f("GDPR", true)
                            ad.e("GDPR");
                            ad.f("CCPA", true)
                            ad.e("CCPA");
                        } catch (e: Exception) {
                            ErrorLogger.log(logTag, "loadInterstitialConnectByVPN", e, "AdColony settings")
                        }
                        try {
                            AppLovinPrivacySettings.setHasUserConsent(true, this)
                            AppLovinPrivacySettings.setIsAgeRestrictedUser(true, this)
                            AppLovinPrivacySettings.setDoNotSell(true, this)
                        } catch (e: Exception) {
                            ErrorLogger.log(logTag, "loadInterstitialConnectByVPN", e, "AppLovin settings")
                        }
                        try {
                            ConsentManager.addConsent(
                                this,
                                GdprConsent(GdprConsent.Level.NON_BEHAVIORAL)
                            )
                        } catch (e: Exception) {
                            ErrorLogger.log(logTag, "loadInterstitialConnectByVPN", e, "Chartboost settings")
                        }
                        try {
                            com.ironsource.mediationsdk.IronSource.setConsent(true)
                            com.ironsource.mediationsdk.IronSource.setMetaData("do_not_sell", "true");
                        } catch (e: Exception) {
                            ErrorLogger.log(logTag, "loadInterstitialConnectByVPN", e, "IronSource settings")
                        }
                        try {
                            val consentObject = JSONObject()
                            try {
                                consentObject.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, true)
                                consentObject.put("gdpr", "1")
                            } catch (e: JSONException) {
                                ErrorLogger.log(logTag, "loadInterstitialConnectByVPN", e, "InMobi settings JSONException ")
                            }
                            InMobiConsent.updateGDPRConsent(consentObject)
                        } catch (e: Exception) {
                            ErrorLogger.log(logTag, "loadInterstitialConnectByVPN", e, "InMobi settings")
                        }
                        try {
                            val metaData = MetaData(this)
                            metaData["gdpr.consent"] = true
                            metaData.commit()
                            val metaData2 = MetaData(this)
                            metaData2["privacy.consent"] = true
                            metaData2.commit()
                        } catch (e: Exception) {
                            ErrorLogger.log(logTag, "loadInterstitialConnectByVPN", e, "unity settings")
                        }
                        try {
                            InneractiveAdManager.setGdprConsent(true)
                            InneractiveAdManager.setGdprConsentString("myGdprConsentString")
                            InneractiveAdManager.setUSPrivacyString("myUSPrivacyString")
                        } catch (e: Exception) {
                            ErrorLogger.log(logTag, "loadInterstitialConnectByVPN", e, "Fyber settings")
                        }
                        try {
                            val consent = Vungle.Consent.OPTED_IN
                            Vungle.updateConsentStatus(consent, "1.0.0")
                            Vungle.updateCCPAStatus(consent)
                        } catch (e: Exception) {
                            ErrorLogger.log(logTag, "loadInterstitialConnectByVPN", e, "Vungle settings")
                        }
                        try {
                            val privacyPolicy = TapjoyBridge.getPrivacyPolicy()
                            privacyPolicy.applyGdpr()
                            privacyPolicy.applyConsent()
                            TapjoyBridge.getPrivacyPolicy().applyUsPrivacy()
                        } catch (e: Exception) {
                            ErrorLogger.log(logTag, "loadInterstitialConnectByVPN", e, "Tapjoy settings")
                        }
                        try {
                            MyTargetConsent.userConsent = true
                            MyTargetConsent.userAgeRestricted = true
                            MyTargetConsent.ccpaUserConsent = true
                        } catch (e: Exception) {
                            ErrorLogger.log(logTag, "loadInterstitialConnectByVPN", e, "MyTarget settings")
                        }
                        MobileAds.initialize(this, ConnectAdsInitListener(this, 2))
                    } catch (e: Exception) {
                        ErrorLogger.log(logTag, "loadInterstitialConnectWithoutVPN", e, "")
                    }
                } else {
                    // With no connect-time ad configured, the connected state is shown straight
                    // away; showConnectedState repeats the network check itself.
                    showConnectedState()
                }
            }
            // The native ad decision is made only in the non-VPN mode; loadConnectionAds makes it
            // again later when a key-61 success arrives, so a second request can be issued.
            if (shouldShowNativeAd()) {
                loadNativeAd()
            } else {
                binding!!.flNativeAd.visibility = View.GONE
            }
        }
        // A positive CONNECT_DELAY forces the connected state after that many seconds, whatever
        // the measurement result. For example, 5 becomes 5000 ms. The callback is cancelled in
        // onDestroy, before binding is cleared.
        val delaySec = AppPreferences.ConfigKeys.CONNECT_DELAY.getInt()
        if (delaySec > 0) {
            connectDelayHandler.postDelayed({
                showConnectedState()
            }, delaySec * 1000L)

        }
    }

    override fun onDestroy() {
        // Removing the delayed callback before binding is set to null stops showConnectedState
        // from hitting a null binding later.
        connectDelayHandler.removeCallbacksAndMessages(null)
        nativeAd?.destroy()
        binding = null
        interstitialAd = null
        rewardedInterstitialAd = null
        // This is paired with registerReceiver in onCreate.
        unregisterReceiver(mMessageReceiver)
        super.onDestroy()
    }

    /**
     * Back presses are ignored, so the user can leave only through the continue or close buttons,
     * a finish from the code, or a pause that triggers onPause.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {}

    /**
     * Any pause while navigatingAway is false, including another activity covering this one, stops
     * the service by broadcast and ends this screen.
     */
    override fun onPause() {
        super.onPause()
        IronSource.onPause(this)
        if (!navigatingAway) {
            sendBroadcast(Intent("janavpnStopV2rayServiceAndDisconnectIntentFilter"))
            finish()
        }
    }

    /**
     * IronSource is resumed here, matching the onPause call above.
     */
    override fun onResume() {
        super.onResume()
        IronSource.onResume(this)
        AppPreferences.ConfigKeys.IS_CONNECTING_ACTIVITY_NOT_SEEN.setBoolean(true)
    }

    /**
     * Marks the field connected and updates the UI only if the active network still has a Wi-Fi,
     * cellular or VPN transport. It is reached from onCreate, from the CONNECT_DELAY callback and
     * possibly more than once, and each call rewrites the same views.
     */
    fun showConnectedState() {
        connected = true
        // This local shadows the field set on the line above and holds only this check's result.
        var connected = false
        val connManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val def = connManager.activeNetwork
        if (def !== null) {
            try {
                val capabilities =
                    connManager.getNetworkCapabilities(def)
                connected = capabilities!!.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
            } catch (e: Exception) {
                connected = false
            }
        }

        if (connected) {
            binding!!.tvConnectingStatus.text = resources.getString(R.string.txt_connected_connection)
            binding!!.pbConnecting.visibility = View.GONE
            binding!!.btnContinue.visibility = View.VISIBLE
            binding!!.btnContinue.setTextColor(Color.GREEN)
            // The delay line is shown only once the receiver or showCannotConnectState has built
            // connectionText.
            if (this::connectionText.isInitialized) {
                binding!!.tvConnectionDelay.visibility = View.VISIBLE
                binding!!.tvConnectionDelay.text = connectionText
            }
        }
    }

    /**
     * Switches the screen to the failure state and stops the service at once by broadcast. Any
     * exception, such as a null binding after onDestroy, is logged instead of thrown.
     */
    fun showCannotConnectState() {

        try {
            // The value is formatted as a string, so a pingTime of 7000 is passed in as "7000";
            // the success text in the receiver passes the Long itself.
            connectionText = getString(R.string.connection_test_error, pingTime.toString())
            binding!!.btnContinue.text = getString(R.string.select_new_server)
            binding!!.btnContinue.visibility = View.VISIBLE
            binding!!.btnContinue.setTextColor(Color.RED)
            binding!!.tvConnectingStatus.text = getString(R.string.try_other_server)
            binding!!.ivConnectionFailed.visibility = View.VISIBLE
            binding!!.pbConnecting.visibility = View.GONE
            // Once this is true, a later continue tap leaves navigatingAway false, so onPause also
            // broadcasts a disconnect.
            cannotConnect = true
            binding!!.tvConnectionDelay.visibility = View.VISIBLE
            binding!!.tvConnectionDelay.text = connectionText
            sendBroadcast(Intent("janavpnStopV2rayServiceAndDisconnectIntentFilter"))
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "changeUIstateToCannotConnect", e, "")
        }
    }

    /**
     * Listens for the action registered in onCreate and reads the int extra "key".
     */
    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent gives null and a missing key gives 0, and neither matches a branch
            // below, so both are ignored.
            val connectionState: Int? =
                intent?.getIntExtra(
                    "key",
                    0
                )
            when (connectionState) {
                // These keys are accepted and deliberately do nothing.
                11, 12, 31, 32, 41 -> {}
                // delay measurement of the server succeeded
                61 -> {
                    try {
                        Log.e(
                            "mMsgReceiver",
                            "ConnectingActivity MSG_MEASURE_DELAY_SUCCESS : ${intent?.getStringExtra("content")}"
                        )
                        // The content has to be a numeric string: a missing extra throws at !!,
                        // and text such as "abc" fails toLong, and the catch below logs both
                        // without changing the UI.
                        pingTime = intent?.getStringExtra("content")!!.toLong()
                        // Only a value below 6000 that is not -1 counts as available. For example,
                        // 250 builds the success text and loads the connection ads, while 6000 or
                        // -1 shows the failure state; any other negative value such as -5 still
                        // passes.
                        if (pingTime != -1L && pingTime < 6000) {
                            connectionText =
                                getString(R.string.connection_test_available, pingTime)
                            loadConnectionAds(this@ConnectingActivity)

                        } else {
                            showCannotConnectState()
                        }
                    } catch (e: Exception) {
                        ErrorLogger.log("ConnectingActivity", "mMsgReceiver", e, "")
                    }
                }
            }
        }
    }

    /**
     * Finishes toward the connected flow when pingTime is below 6000 and shows the failure state
     * otherwise. It is called when loadConnectionAds has no ad path to run.
     */
    fun handleConnectionResult() {
        if (pingTime < 6000) {
            // This has to be set before finish so that the onPause that follows does not broadcast
            // a disconnect.
            navigatingAway = true
            // The connected-UI broadcast is sent only while this activity is at the top of the
            // task.
            if (isTopActivity(ConnectingActivity::class.java)) {
                sendBroadcast(Intent("janavpnchangeUiStateToConnectedBroadCastIntentFilter"))
            }
            finish()
        } else {
            showCannotConnectState()
        }
    }

    /**********native_advanced banner**************************************************************************/

    private fun loadNativeAd() {
        // Requests one native ad for BANNER_NATIVE_AD_UNIT_3 and logs the request to Firebase. The
        // !! depends on callers having checked shouldShowNativeAd, which requires the unit to be
        // non-null and non-empty.
        val nativeAdUnit = AppPreferences.ConfigKeys.BANNER_NATIVE_AD_UNIT_3.getString()!!
        val builder = AdLoader.Builder(this, nativeAdUnit)
            .forNativeAd(NativeAdLoadedListener(this, 10))
        // Video in the native ad starts muted.
        val videoOptions = VideoOptions.Builder()
            .setStartMuted(true)
            .build()
        val adOptions = NativeAdOptions.Builder()
            .setVideoOptions(videoOptions)
            .build()
        builder.withNativeAdOptions(adOptions)
        // Load events go to NativeAdListener for analytics, and the loaded ad goes to
        // NativeAdLoadedListener.
        val adLoader = builder.withAdListener(NativeAdListener()).build()
        adLoader.loadAd(AdManagerAdRequest.Builder().build())
        // One request event is logged per call with label "NativeBanner" and an empty detail.
        val childBundle = Bundle()
        childBundle.putString("label", "NativeBanner")
        childBundle.putString("detail", "")
        FirebaseAnalytics.getInstance(App.appContext).logEvent(
            "NatConReqloadAd30.0",
            childBundle
        )
    }

    /**
     * A nested class with no reference to the activity; every callback logs one Firebase event
     * through App.appContext with label "NativeBanner". Only the failure callback fills in detail.
     */
    class NativeAdListener : AdListener() {
        // Called when an ad is clicked.
        override fun onAdClicked() {
            val childBundle = Bundle()
            childBundle.putString("label", "NativeBanner")
            childBundle.putString("detail", "")
            FirebaseAnalytics.getInstance(App.appContext).logEvent(
                "NatConAdClicked30.0",
                childBundle
            )
        }

        // Called when an ad is closed.
        override fun onAdClosed() {
            val childBundle = Bundle()
            childBundle.putString("label", "NativeBanner")
            childBundle.putString("detail", "")
            FirebaseAnalytics.getInstance(App.appContext).logEvent(
                "NatConAdClosed30.0",
                childBundle
            )
        }

        // Called when an ad fails to load.
        override fun onAdFailedToLoad(adError: LoadAdError) {
            // The detail joins the error's domain, code and message in the form "domain: X, code:
            // N, message: M".
            val detail =
                "domain: ${adError.domain}, code: ${adError.code}, message: ${adError.message}"
            val childBundle = Bundle()
            childBundle.putString("label", "NativeBanner")
            childBundle.putString("detail", detail)
            FirebaseAnalytics.getInstance(App.appContext).logEvent(
                "NatConAdFailedToLoad30.0",
                childBundle
            )
        }

        // Called when an impression is recorded for an ad.
        override fun onAdImpression() {
            val childBundle = Bundle()
            childBundle.putString("label", "NativeBanner")
            childBundle.putString("detail", "")
            FirebaseAnalytics.getInstance(App.appContext).logEvent(
                "NatConAdImpression30.0",
                childBundle
            )
        }

        // Called when an ad is loaded.
        override fun onAdLoaded() {
            val childBundle = Bundle()
            childBundle.putString("label", "NativeBanner")
            childBundle.putString("detail", "")
            FirebaseAnalytics.getInstance(App.appContext).logEvent(
                "NatConAdLoaded30.0",
                childBundle
            )
        }

        // Called when an ad opens an overlay that covers the screen.
        override fun onAdOpened() {
            val childBundle = Bundle()
            childBundle.putString("label", "NativeBanner")
            childBundle.putString("detail", "")
            FirebaseAnalytics.getInstance(App.appContext).logEvent(
                "NatConAdOpened30.0",
                childBundle
            )
        }

        // Called when a swipe gesture on an ad is counted as a click.
        override fun onAdSwipeGestureClicked() {
            val childBundle = Bundle()
            childBundle.putString("label", "NativeBanner")
            childBundle.putString("detail", "")
            FirebaseAnalytics.getInstance(App.appContext).logEvent(
                "NatConAdSwipeGestureClicked30.0",
                childBundle
            )
        }

    }

    /**
     * The reward callback takes no action.
     */
    override fun onUserEarnedReward(rewardItem: RewardItem) {}
    /**
     * Checks whether the top activity of the first running task has ConnectingActivity's class
     * name, and returns false when no task is returned.
     */
    private fun isTopActivity(activityClass: Class<*>): Boolean {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Only the most recent task is asked for.
        val tasks = activityManager.getRunningTasks(1)
        return if (tasks.isNotEmpty()) {
            val topActivity = tasks[0].topActivity
            topActivity?.className == ConnectingActivity::class.java.name
        } else {
            false
        }
    }

    /**
     * Decides whether the native banner may load; both the onCreate path and loadConnectionAds
     * check it before calling loadNativeAd.
     */
    private fun shouldShowNativeAd(): Boolean {
        // In VPN ad mode, a true CONNECTION_STATUS suppresses the banner before any other check is
        // made.
        if (AppPreferences.ConfigKeys.LOAD_ADS_BY_VPN.getBoolean() && AppPreferences.ConfigKeys.CONNECTION_STATUS.getBoolean()) return false
        // The banner needs BANNER_NATIVE_ACTIVE_3 and a non-empty unit, and then it shows unless
        // IS_IRANIAN_USER is true and BANNER_NATIVE3_IN_IRAN is false. For example, active, unit
        // set, IS_IRANIAN_USER true and BANNER_NATIVE3_IN_IRAN false gives false, and the same
        // case with BANNER_NATIVE3_IN_IRAN true gives true.
        return if (AppPreferences.ConfigKeys.BANNER_NATIVE_ACTIVE_3.getBoolean() && !AppPreferences.ConfigKeys.BANNER_NATIVE_AD_UNIT_3.getString() .isNullOrEmpty()
        ) !AppPreferences.ConfigKeys.IS_IRANIAN_USER.getBoolean() || AppPreferences.ConfigKeys.BANNER_NATIVE3_IN_IRAN.getBoolean() else false
    }

    companion object {
        const val initialValue = 0
        /**
         * Called from the receiver after a successful measurement. It handles the native banner,
         * checks the network, and then starts one connect-time ad path or falls back to
         * handleConnectionResult. A null binding makes the !! below throw.
         */
        fun loadConnectionAds(activity: ConnectingActivity) {


                // The banner decision runs first, whether or not the network check below passes.
                if (activity.shouldShowNativeAd()) {
                    activity.loadNativeAd()
                } else {
                    activity.binding!!.flNativeAd.visibility = View.GONE
                }



            // Same transport test as in onCreate, but an exception is swallowed and connected
            // stays false.
            var connected = false
            val connManager =
                activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val def = connManager.activeNetwork
            if (def !== null) {
                try {
                    val capabilities =
                        connManager.getNetworkCapabilities(def)
                    connected = capabilities!!.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                } catch (e: Exception) {
                }
            }
            // Without a usable network, nothing after this point runs: no ad path, no
            // handleConnectionResult and no UI change.
            if (connected)
                // A true CONNECTION_STATUS also skips everything below, including
                // handleConnectionResult.
                if (!AppPreferences.ConfigKeys.CONNECTION_STATUS.getBoolean()) {
                    if (AppPreferences.ConfigKeys.REW_INT_CON_ACTIVE.getBoolean() && AppPreferences.ConfigKeys.REWARD_INTERSTITIAL_CONNECT_AD_UNIT.getString() != null) {
                        try {
                            // Same per-network privacy sequence as in onCreate, with each network
                            // in its own try, applied through the passed activity.
                            try {
                                val ad = AdColonyMediationAdapter.getAppOptions()
                                ad.f("GDPR", true)
                                ad.e("GDPR");
                                ad.f("CCPA", true)
                                ad.e("CCPA");
                            } catch (e: Exception) {
                                ErrorLogger.log(
                                    activity.logTag,
                                    "loadRewardInterstitialConnectByVPN",
                                    e,
                                    "AdColony settings"
                                )
                            }
                            try {
                                AppLovinPrivacySettings.setHasUserConsent(true, activity)
                                AppLovinPrivacySettings.setIsAgeRestrictedUser(true, activity)
                                AppLovinPrivacySettings.setDoNotSell(true, activity)
                            } catch (e: Exception) {
                                ErrorLogger.log(
                                    activity.logTag,
                                    "loadRewardInterstitialConnectByVPN",
                                    e,
                                    "AppLovin settings"
                                )
                            }
                            try {
                                ConsentManager.addConsent(
                                    activity,
                                    GdprConsent(GdprConsent.Level.NON_BEHAVIORAL)
                                )
                            } catch (e: Exception) {
                                ErrorLogger.log(
                                    activity.logTag,
                                    "loadRewardInterstitialConnectByVPN",
                                    e,
                                    "Chartboost settings"
                                )
                            }
                            try {
                                com.ironsource.mediationsdk.IronSource.setConsent(true)
                                com.ironsource.mediationsdk.IronSource.setMetaData(
                                    "do_not_sell",
                                    "true"
                                )
                            } catch (e: Exception) {
                                ErrorLogger.log(
                                    activity.logTag,
                                    "loadRewardInterstitialConnectByVPN",
                                    e,
                                    "IronSource settings"
                                )
                            }
                            try {
                                val consentObject = JSONObject()
                                try {
                                    consentObject.put(
                                        InMobiSdk.IM_GDPR_CONSENT_AVAILABLE,
                                        true
                                    )
                                    consentObject.put("gdpr", "1")
                                } catch (e: JSONException) {
                                    ErrorLogger.log(
                                        activity.logTag,
                                        "loadRewardInterstitialConnectByVPN",
                                        e,
                                        "InMobi settings JSONException "
                                    )
                                }
                                InMobiConsent.updateGDPRConsent(consentObject)
                            } catch (e: Exception) {
                                ErrorLogger.log(
                                    activity.logTag,
                                    "loadRewardInterstitialConnectByVPN",
                                    e,
                                    "InMobi settings"
                                )
                            }
                            try {
                                val metaData = MetaData(activity)
                                metaData["gdpr.consent"] = true
                                metaData.commit()
                                val metaData2 = MetaData(activity)
                                metaData2["privacy.consent"] = true
                                metaData2.commit()
                            } catch (e: Exception) {
                                ErrorLogger.log(
                                    activity.logTag,
                                    "loadRewardInterstitialConnectByVPN",
                                    e,
                                    "unity settings"
                                )
                            }
                            try {
                                InneractiveAdManager.setGdprConsent(true)
                                InneractiveAdManager.setGdprConsentString("myGdprConsentString")
                                InneractiveAdManager.setUSPrivacyString("myUSPrivacyString")
                            } catch (e: Exception) {
                                ErrorLogger.log(
                                    activity.logTag,
                                    "loadRewardInterstitialConnectByVPN",
                                    e,
                                    "Fyber settings"
                                )
                            }
                            try {
                                val consent = Vungle.Consent.OPTED_IN
                                Vungle.updateConsentStatus(consent, "1.0.0")
                                Vungle.updateCCPAStatus(consent)
                            } catch (e: Exception) {
                                ErrorLogger.log(
                                    activity.logTag,
                                    "loadRewardInterstitialConnectByVPN",
                                    e,
                                    "Vungle settings"
                                )
                            }
                            try {
                                val privacyPolicy = TapjoyBridge.getPrivacyPolicy()
                                privacyPolicy.applyGdpr()
                                privacyPolicy.applyConsent()
                                TapjoyBridge.getPrivacyPolicy().applyUsPrivacy()
                            } catch (e: Exception) {
                                ErrorLogger.log(
                                    activity.logTag,
                                    "loadRewardInterstitialConnectByVPN",
                                    e,
                                    "Tapjoy settings"
                                )
                            }
                            try {
                                MyTargetConsent.userConsent = true
                                MyTargetConsent.userAgeRestricted = true
                                MyTargetConsent.ccpaUserConsent = true
                            } catch (e: Exception) {
                                ErrorLogger.log(
                                    activity.logTag,
                                    "loadRewardInterstitialConnectByVPN",
                                    e,
                                    "MyTarget settings"
                                )
                            }
                            // The rewarded interstitial path from this method passes 0 to the
                            // listener.
                            MobileAds.initialize(activity, ConnectAdsInitListener(activity, 0))
                        } catch (e: Exception) {
                            ErrorLogger.log(activity.logTag, "loadRewardInterstitialConnectByVPN", e, "")
                        }
                    } else if (AppPreferences.ConfigKeys.INT_CON_ACTIVE.getBoolean() && AppPreferences.ConfigKeys.INTERSTITIAL_CONNECT_AD_UNIT.getString() != null
                    ) {
                        try {
                            try {
                                val ad = AdColonyMediationAdapter.getAppOptions()
                                ad.f("GDPR", true)
                                ad.e("GDPR");
                                ad.f("CCPA", true)
                                ad.e("CCPA");

                            } catch (e: Exception) {
                                ErrorLogger.log(
                                    activity.logTag,
                                    "loadInterstitialConnectByVPN",
                                    e,
                                    "AdColony settings"
                                )
                            }
                            try {
                                AppLovinPrivacySettings.setHasUserConsent(true, activity)
                                AppLovinPrivacySettings.setIsAgeRestrictedUser(true, activity)
                                AppLovinPrivacySettings.setDoNotSell(true, activity)
                            } catch (e: Exception) {
                                ErrorLogger.log(
                                    activity.logTag,
                                    "loadInterstitialConnectByVPN",
                                    e,
                                    "AppLovin settings"
                                )
                            }
                            try {
                                ConsentManager.addConsent(
                                    activity,
                                    GdprConsent(GdprConsent.Level.NON_BEHAVIORAL)
                                )
                            } catch (e: Exception) {
                                ErrorLogger.log(
                                    activity.logTag,
                                    "loadInterstitialConnectByVPN",
                                    e,
                                    "Chartboost settings"
                                )
                            }
                            try {
                                com.ironsource.mediationsdk.IronSource.setConsent(true)
                                com.ironsource.mediationsdk.IronSource.setMetaData(
                                    "do_not_sell",
                                    "true"
                                )
                            } catch (e: Exception) {
                                ErrorLogger.log(
                                    activity.logTag,
                                    "loadInterstitialConnectByVPN",
                                    e,
                                    "IronSource settings"
                                )
                            }
                            try {
                                val consentObject = JSONObject()
                                try {
                                    consentObject.put(
                                        InMobiSdk.IM_GDPR_CONSENT_AVAILABLE,
                                        true
                                    )
                                    consentObject.put("gdpr", "1")
                                } catch (e: JSONException) {
                                    ErrorLogger.log(
                                        activity.logTag,
                                        "loadInterstitialConnectByVPN",
                                        e,
                                        "InMobi settings JSONException "
                                    )
                                }
                                InMobiConsent.updateGDPRConsent(consentObject)
                            } catch (e: Exception) {
                                ErrorLogger.log(
                                    activity.logTag,
                                    "loadInterstitialConnectByVPN",
                                    e,
                                    "InMobi settings"
                                )
                            }
                            try {
                                val metaData = MetaData(activity)
                                metaData["gdpr.consent"] = true
                                metaData.commit()
                                val metaData2 = MetaData(activity)
                                metaData2["privacy.consent"] = true
                                metaData2.commit()
                            } catch (e: Exception) {
                                ErrorLogger.log(
                                    activity.logTag,
                                    "loadInterstitialConnectByVPN",
                                    e,
                                    "unity settings"
                                )
                            }
                            try {
                                InneractiveAdManager.setGdprConsent(true)
                                InneractiveAdManager.setGdprConsentString("myGdprConsentString")
                                InneractiveAdManager.setUSPrivacyString("myUSPrivacyString")
                            } catch (e: Exception) {
                                ErrorLogger.log(
                                    activity.logTag,
                                    "loadInterstitialConnectByVPN",
                                    e,
                                    "Fyber settings"
                                )
                            }
                            try {
                                val consent = Vungle.Consent.OPTED_IN
                                Vungle.updateConsentStatus(consent, "1.0.0")
                                Vungle.updateCCPAStatus(consent)
                            } catch (e: Exception) {
                                ErrorLogger.log(
                                    activity.logTag,
                                    "loadInterstitialConnectByVPN",
                                    e,
                                    "Vungle settings"
                                )
                            }
                            try {
                                val privacyPolicy = TapjoyBridge.getPrivacyPolicy()
                                privacyPolicy.applyGdpr()
                                privacyPolicy.applyConsent()
                                TapjoyBridge.getPrivacyPolicy().applyUsPrivacy()
                            } catch (e: Exception) {
                                ErrorLogger.log(
                                    activity.logTag,
                                    "loadInterstitialConnectByVPN",
                                    e,
                                    "Tapjoy settings"
                                )
                            }
                            try {
                                MyTargetConsent.userConsent = true
                                MyTargetConsent.userAgeRestricted = true
                                MyTargetConsent.ccpaUserConsent = true
                            } catch (e: Exception) {
                                ErrorLogger.log(
                                    activity.logTag,
                                    "loadInterstitialConnectByVPN",
                                    e,
                                    "MyTarget settings"
                                )
                            }
                            // The interstitial path from this method passes 1 to the listener.
                            MobileAds.initialize(activity, ConnectAdsInitListener(activity, 1))
                        } catch (e: Exception) {
                            ErrorLogger.log(activity.logTag, "loadInterstitialConnectByVPN", e, "")
                        }
                    } else {
                        // With no connect-time ad configured, the measured pingTime alone decides
                        // between finishing and the failure state.
                        activity.handleConnectionResult()
                    }
                }
        }
    }


}
