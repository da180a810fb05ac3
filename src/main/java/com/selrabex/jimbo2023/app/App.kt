/*
 * Application class that sets up storage, saved preferences and ad libraries when the process
 * starts, then shows a full-screen app-open ad when the process comes back to the foreground. The
 * activity lifecycle callbacks record the latest started activity in currentActivity. The
 * process-level ON_START observer passes that activity to AppOpenAdManager. The manager holds at
 * most one loaded ad, loads a new one after each show or miss, and logs each stage as an analytics
 * event. The same four preference checks gate every ad path.
 */
package com.selrabex.jimbo2023.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkSettings
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.firebase.analytics.FirebaseAnalytics
import com.janavpn.jana2023vpn.R
import com.tencent.mmkv.MMKV

import logging.ErrorLogger

import prefs.AppPreferences

import org.threeten.bp.ZoneId

import base.BaseApplication

import secure.SecureInit

class App : BaseApplication(), Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * Stays null unless onCreate passed the ad gate; every show path checks it before use.
     */
    private var appOpenAdManager: AppOpenAdManager? = null
    /**
     * Last activity recorded by onActivityStarted while no ad was showing; the foreground ad is
     * shown on it.
     */
    private var currentActivity: Activity? = null
    private val adTag = "Admob App Open"

    /**
     * Called once a show attempt ends: the ad was dismissed, it failed to show, or no ad was
     * ready.
     */
    interface AdCompletionCallback {
        fun onComplete()
    }

    /**
     * Recomputed on each launch. It is true only when the device time zone id matches and the
     * server flag is already true. Any other case writes false, so an old true is cleared.
     */
    private fun updateIranianUserFlag() {
        val currentTimeZone = ZoneId.systemDefault()
        if (currentTimeZone.id == "Asia/Tehran" && AppPreferences.ConfigKeys.IS_IRANIAN_USER_BY_SERVER.getBoolean()) {
            AppPreferences.ConfigKeys.IS_IRANIAN_USER.setBoolean(true)
        } else {
            AppPreferences.ConfigKeys.IS_IRANIAN_USER.setBoolean(false)
        }
    }

    /**
     * Lets a caller show the ad on demand. If any gate check fails, it returns without calling
     * callback, so callers cannot count on onComplete always arriving.
     */
    fun showAppOpenAd(activity: Activity, callback: AdCompletionCallback) {

        if (!AppPreferences.ConfigKeys.SHOW_ADMOB_ADS.getBoolean() ||
            AppPreferences.ConfigKeys.IS_FIRST_TIME_LAUNCH.getBoolean() ||
            AppPreferences.ConfigKeys.APP_OPEN_AD_UNIT.getString() == null ||
            !AppPreferences.ConfigKeys.APP_OPEN_ACTIVE.getBoolean() || appOpenAdManager == null
        ) return

        appOpenAdManager?.showAdIfAvailable(activity, callback)
    }

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(this)
        appContext = this
        // Each setup step below has its own try block, so a failing library does not stop the
        // later steps.
        try {
            MMKV.initialize(this)
        } catch (e: Exception) {
            // A storage failure is logged and shown as a long toast, and startup continues.
            ErrorLogger.log("App", "onCreate", e, "MMKV.initialize(this)")
            Toast.makeText(
                applicationContext,
                getString(R.string.toast_not_supported_device),
                Toast.LENGTH_LONG
            ).show()
        }

        try {
            AppLovinSdk.getInstance("YOUR_APPLOVIN_SDK_KEY", AppLovinSdkSettings(this), this)
                .initializeSdk()
        } catch (e: Exception) {
            ErrorLogger.log("App", "onCreate", e, "AppLovinSdk initializeSdk")
        }

        try {
            // Assigned before any ConfigKeys read or write in this method, including the ad checks
            // further down.
            AppPreferences.sharedPreferences = getSharedPreferences(
                "com.janavpn.jana2023vpn.shared.preferences",
                Context.MODE_PRIVATE
            )
            SecureInit.initialize(this)
            // Written only when no id is saved, so later launches keep the first ANDROID_ID
            // stored.
            if (AppPreferences.ConfigKeys.UNIQUE_DEVICE_ID.getString().isNullOrEmpty()) {
                AppPreferences.ConfigKeys.UNIQUE_DEVICE_ID.setString(
                    Settings.Secure.getString(
                        contentResolver,
                        Settings.Secure.ANDROID_ID
                    )
                )
            }
            // currentLanguage keeps its default of "en" unless a non-empty locale was saved.
            if (!AppPreferences.ConfigKeys.LANGUAGE_LOCALE.getString().isNullOrEmpty()) {
                currentLanguage = AppPreferences.ConfigKeys.LANGUAGE_LOCALE.getString()!!
            }
            updateIranianUserFlag()
        } catch (e: Exception) {
            ErrorLogger.log("App", "onCreate", e, "")
        }

        try {
            // If any check fails, this return ends onCreate. The ads SDK is then never
            // initialized, no foreground observer is added and appOpenAdManager stays null, so
            // every later ad path does nothing for this process.
            if (!AppPreferences.ConfigKeys.SHOW_ADMOB_ADS.getBoolean() ||
                AppPreferences.ConfigKeys.IS_FIRST_TIME_LAUNCH.getBoolean() ||
                AppPreferences.ConfigKeys.APP_OPEN_AD_UNIT.getString() == null ||
                !AppPreferences.ConfigKeys.APP_OPEN_ACTIVE.getBoolean()
            ) return

            MobileAds.initialize(this) {}
            // Calls onMoveToForeground when the app as a whole comes to the foreground, not on
            // each activity switch.
            ProcessLifecycleOwner.get().lifecycle.addObserver(this)
            appOpenAdManager = AppOpenAdManager()

        } catch (e: Exception) {
            ErrorLogger.log(
                "Application",
                "onCreate",
                e,
                "if (!AppPreferences.isFirstTimeLaunch..."
            )
        }
    }

    /**
     * Runs the gate again because preferences may have changed since onCreate. With no recorded
     * activity, nothing happens. The empty callback means no follow-up work waits on this ad.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        // React to ON_START event being fired.
        currentActivity?.let {

            if (!AppPreferences.ConfigKeys.SHOW_ADMOB_ADS.getBoolean() ||
                AppPreferences.ConfigKeys.IS_FIRST_TIME_LAUNCH.getBoolean() ||
                AppPreferences.ConfigKeys.APP_OPEN_AD_UNIT.getString() == null ||
                !AppPreferences.ConfigKeys.APP_OPEN_ACTIVE.getBoolean() || appOpenAdManager == null
            ) return

            appOpenAdManager?.showAdIfAvailable(it, object : AdCompletionCallback {
                override fun onComplete() {}
            })
        }
    }

    inner class AppOpenAdManager() {
        /**
         * Holds at most one loaded ad; it is cleared once dismissed or once it fails to show.
         */
        private var ad: AppOpenAd? = null
        /**
         * Stops a second request from starting while one is in flight.
         */
        private var isLoading = false
        /**
         * Public so onActivityStarted can skip updating currentActivity while an ad is on screen.
         */
        var isShowing = false
        /**
         * Time of the last successful load in milliseconds, used by the expiry check.
         */
        private var loadTime: Long = 0

        /**
         * Returns early when a load is running or a fresh ad is held. Otherwise it requests one ad
         * and logs the request, the load and any failure as separate events. A failed load only
         * clears isLoading, so the next show attempt retries.
         */
        private fun loadAd(context: Context) {
            if (isLoading || isAdAvailable()) {
                return
            }
            isLoading = true
            val request = AdRequest.Builder().build()
            val myBundle = bundleOf("label" to "AppOpen", "detail" to "")
            FirebaseAnalytics.getInstance(appContext).logEvent("AppOpenReqloadAd30.0", myBundle)
            AppOpenAd.load(
                context, AppPreferences.ConfigKeys.APP_OPEN_AD_UNIT.getString()!!, request,
                object : AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdLoaded(ad: AppOpenAd) {
                        this@AppOpenAdManager.ad = ad
                        isLoading = false
                        loadTime = System.currentTimeMillis()
                        val myBundle = bundleOf("label" to "AppOpen", "detail" to "")
                        FirebaseAnalytics.getInstance(appContext).logEvent("AppOpenAdLoaded30.0", myBundle)
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        isLoading = false
                        val myBundle = bundleOf("label" to "AppOpen", "detail" to "")
                        FirebaseAnalytics.getInstance(appContext).logEvent("AppOpenAdFailedToLoad30.0", myBundle)
                    }
                })
        }

        /**
         * An ad stays usable for 3600000 ms times 4, which is four hours. An ad loaded at 10:00 is
         * still valid at 13:59 and expired at 14:00.
         */
        private fun isAdAvailable(): Boolean {
            return ad != null && System.currentTimeMillis() - loadTime < 3600000L * 4
        }

        /**
         * Ignores calls while an ad is showing, without calling back. With no usable ad, it
         * completes the callback at once and starts a load for next time. With one, it attaches
         * the callbacks and shows it.
         */
        fun showAdIfAvailable(
            activity: Activity,
            callback: AdCompletionCallback
        ) {
            if (isShowing) {
                return
            }
            if (!isAdAvailable()) {
                callback.onComplete()
                loadAd(activity)
                return
            }
            // Dismissal and show failure both drop the used ad, reset isShowing, complete the
            // caller's callback and preload the next ad. The other three callbacks only log
            // events.
            ad!!.fullScreenContentCallback =
                object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        ad = null
                        isShowing = false
                        val myBundle = bundleOf("label" to "AppOpen", "detail" to "")
                        FirebaseAnalytics.getInstance(appContext).logEvent("AppOpenAdDismissedFullScreenContent30.0", myBundle)
                        callback.onComplete()
                        loadAd(activity)
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        ad = null
                        isShowing = false
                        val myBundle = bundleOf("label" to "AppOpen", "detail" to "")
                        FirebaseAnalytics.getInstance(appContext).logEvent("AppOpenAdFailedToShowFullScreenContent30.0", myBundle)
                        callback.onComplete()
                        loadAd(activity)
                    }

                    override fun onAdShowedFullScreenContent() {
                        val myBundle = bundleOf("label" to "AppOpen", "detail" to "")
                        FirebaseAnalytics.getInstance(appContext).logEvent("AppOpenAdShowedFullScreenContent30.0", myBundle)
                    }

                    override fun onAdImpression() {
                        val myBundle = bundleOf("label" to "AppOpen", "detail" to "")
                        FirebaseAnalytics.getInstance(appContext).logEvent("AppOpenAdImpression30.0", myBundle)
                    }

                    override fun onAdClicked() {
                        val myBundle = bundleOf("label" to "AppOpen", "detail" to "")
                        FirebaseAnalytics.getInstance(appContext).logEvent("AppOpenAdClicked30.0", myBundle)
                    }
                }
            Log.d(adTag, "Will show ad.")
            // Set before show, so a second foreground event during the show returns early.
            isShowing = true
            ad!!.show(activity)
        }

    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        // Updating the currentActivity only when an ad is not showing.
        if (!AppPreferences.ConfigKeys.SHOW_ADMOB_ADS.getBoolean() ||
            AppPreferences.ConfigKeys.IS_FIRST_TIME_LAUNCH.getBoolean() ||
            AppPreferences.ConfigKeys.APP_OPEN_AD_UNIT.getString() == null ||
            !AppPreferences.ConfigKeys.APP_OPEN_ACTIVE.getBoolean() || appOpenAdManager == null ||
            appOpenAdManager!!.isShowing
        ) return
        // Never cleared on stop or destroy, so it keeps the last recorded activity after that
        // activity ends.
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    companion object {
        /**
         * Set in onCreate; as a lateinit, reading it before then throws.
         */
        lateinit var appContext: App
        var currentLanguage: String = "en"
    }
}
