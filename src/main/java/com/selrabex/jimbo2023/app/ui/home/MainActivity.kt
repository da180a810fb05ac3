/*
 * Runs the home screen of a VPN client. It shows the chosen location and server, starts and stops
 * the V2Ray service, moves the UI between the connecting, connected and disconnected states, and
 * places native and full-screen ads according to stored config flags. Those state methods are
 * reached from buttons, from EventBus events and from in-app broadcasts sent by the service, the
 * timer service and ConnectingActivity, so one connection can pass through several receivers in
 * turn. The shared state lives in AppPreferences keys, mainly CONNECTION_STATUS, which this code
 * sets false when the service starts and true on disconnect, and in the MMKV key SELECTED_SERVER,
 * which is read before starting. onCreate registers nine receivers on the activity and onDestroy
 * unregisters the same nine, so the two lists must stay in step.
 */
package com.selrabex.jimbo2023.app.ui.home

import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.AlertDialog
import android.app.Dialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.ads.VideoEndCallback
import bus.EventBus
import bus.PassServerDataEvent
import bus.StopProxyEvent
import coil.load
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
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import com.google.android.material.snackbar.Snackbar
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.inmobi.sdk.InMobiSdk
import com.ironsource.mediationsdk.IronSource
import com.janavpn.jana2023vpn.R
import com.selrabex.jimbo2023.app.App
import com.selrabex.jimbo2023.app.dto.LocationModel
import com.selrabex.jimbo2023.app.services.ConnectionTimerService
import com.selrabex.jimbo2023.app.ui.ConnectingActivity
import com.selrabex.jimbo2023.app.ui.DisConnectingActivity
import com.selrabex.jimbo2023.app.ui.cv.ButtonRegular
import com.selrabex.jimbo2023.app.ui.cv.TextViewRegular
import com.selrabex.jimbo2023.app.ui.servers.ServerActivity
import com.selrabex.jimbo2023.app.v2ray.service.V2RayServiceManager
import com.tencent.mmkv.MMKV
import com.unity3d.ads.metadata.MetaData
import com.vungle.warren.Vungle
import consent.ConsentManager
import databinding.DialogBinding
import databinding.MainBinding
import databinding.NativeAdBinding
import gdpr.GdprConsent
import homescreen.BaseActivity
import homescreen.CopyAssetsTask
import homescreen.LegacyMigrationTask
import homescreen.MenuAdapter
import homescreen.MenuItemClickCallback
import homescreen.MenuTouchListener
import homescreen.SettingsConfigTask
import io.reactivex.rxjava3.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.ErrorLogger
import models.MenuItem
import models.UpdateInfo
import mytarget.MyTargetConsent
import org.json.JSONException
import org.json.JSONObject
import prefs.AppPreferences
import tapjoy.TapjoyBridge
import tools.V2rayUtils
import util.NetworkMonitor
import util.RootCheck
import util.RootStatus
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.Serializable
import java.util.Locale

/**
 * The activity is also a reward listener and the NetworkMonitor connection listener. onResume
 * makes it NetworkMonitor's current listener, and onDestroy clears that listener only while it
 * still points at this instance.
 */
@SuppressLint("UnspecifiedImmutableFlag", "LogNotTimber")
class MainActivity : BaseActivity(),
    OnUserEarnedRewardListener,
    NetworkMonitor.ConnectionListener {
    /**
     * Tag passed to ErrorLogger and Log. showConnectionLimitNotification reads it through its
     * activity parameter instead of this.
     */
    private val logTag = "MainActivity"

    /**
     * Set in onCreate and set to null in onDestroy. Every use goes through !!, so any call that
     * reaches a view after onDestroy throws, and the surrounding try blocks only log it.
     */
    private var binding: MainBinding? = null
    /**
     * Holds the last indefinite snackbar shown for a lost network, so that a later connected
     * report can dismiss it.
     */
    private var networkSnackbar: Snackbar? = null

    /**
     * Supplies isRunning, testResult and messageReceiver. setupServiceSync resets isRunning to
     * false and then asks the service for its real state.
     */
    private val viewModel by viewModels<MainViewModel>()

    /**
     * Scale animation loaded near the end of onCreate. changeUiStateToConnected checks
     * isInitialized before stopping it.
     */
    private lateinit var connectingAnimation: Animation

    /**
     * Registered for the system connectivity broadcast in registerReceivers. Network changes reach
     * onNetworkConnectionChanged through NetworkMonitor.listener, which onResume sets to this
     * activity.
     */
    private var networkReceiver = NetworkMonitor()

    /**
     * Elapsed connection time in seconds, as last reported by the timer service. timerReceiver
     * overwrites it on each broadcast and stopTimer resets it to 0.
     */
    private var connectionSeconds = 0
    /**
     * Built as the first step of onCreate. startTimer checks isInitialized before using it.
     * stopTimer does not check, and relies on its try block if the intent was never set.
     */
    lateinit var timerServiceIntent: Intent
    /**
     * Created by setupMenuItems. The position of each item in that list is what the drawer click
     * handler switches on.
     */
    private lateinit var adapter: MenuAdapter

    /**
     * Assigned in checkGdpr before the update request, and read later in loadConsentForm's
     * callback. loadConsentForm therefore only works after checkGdpr has run.
     */
    private lateinit var consentInformation: ConsentInformation
    /**
     * Filled by the load callback in initInterstitialAdSdks. onDestroy drops the reference.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Filled by the load callback in initRewardAdSdks. onDestroy drops the reference.
     */
    private var rewardedInterstitialAd: RewardedInterstitialAd? = null
    /**
     * Keeps the last consent form loaded by loadConsentForm.
     */
    private var consentForm: ConsentForm? = null

    /**
     * Last delay reported by the service, parsed in appReceiver. A value of -1, or 6000 and above,
     * leads to the try-other-server dialog.
     */
    private var realConfigPing = 0L
    /**
     * Location currently shown. It is restored from SELECTED_LOCATION in onCreate when connected,
     * replaced by PassServerDataEvent, and set to null by changeUiStateToDisconnected.
     */
    private var selectedLocation: LocationModel? = null
    /**
     * Ad from loadNativeBannerAd, which the disconnect dialog triggers. It is destroyed in
     * onDestroy.
     */
    private var nativeAdBanner: NativeAd? = null
    /**
     * True between onPause and the end of onResume. startReceiver and appReceiver check it so they
     * do not open screens or dialogs while the activity is in the background.
     */
    private var paused: Boolean = false
    /**
     * Ad from the onResume banner load. The previous one is destroyed when a new one arrives, and
     * the current one in onDestroy.
     */
    private var nativeAdSecond: NativeAd? = null
    /**
     * Kept so onDestroy can dispose the EventBus subscriptions made in subscribeBus.
     * stopProxyServiceDisposable below serves the same purpose.
     */
    private lateinit var passServerDataDisposable: Disposable
    private lateinit var stopProxyServiceDisposable: Disposable

    /**
     * Index into selectedLocation.servers, received with PassServerDataEvent. startReceiver uses
     * it to pick the address passed to ConnectingActivity.
     */
    private var selectedServerIndex = 0

    /**
     * Raw speed strings from the last speed broadcast, kept in full. Only the trimmed values after
     * the arrows are shown.
     */
    var downloadSpeedText: String = ""
    var uploadSpeedText: String = ""
    /**
     * Replaced on each showDisconnectDialog call, together with rDisconnectDialogBinding. The
     * delayed enable step reads the field, so it acts on the most recent dialog.
     */
    private lateinit var disconnectDialog: Dialog
    private lateinit var rDisconnectDialogBinding: DialogBinding
    /**
     * Cached by getNotificationManager on first use.
     */
    private var notificationManager: NotificationManager? = null
    private var notificationBuilder: NotificationCompat.Builder? = null
    /**
     * Request code of the broadcast PendingIntent built in showConnectionLimitNotification.
     */
    private val requestCode = 1

    // storage holding the selected server
    private val mainStorage: MMKV? by lazy { MMKV.defaultMMKV() }

    // storage holding the connection mode
    private val settingsStorage: MMKV? by lazy { MMKV.defaultMMKV() }

    /**
     * Builds the screen and then wires every source of state change, in this order: window and
     * content, root check, views, notification permission, Firebase, asset copy and migration,
     * EventBus, receivers, drawer menu, service sync, animation, restoring the connected state,
     * and GDPR. One outer try covers all of it, so any throw skips the later steps and is only
     * logged.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            // Created first because stopTimer and startTimer, reached from the restore step
            // further down, use it.
            timerServiceIntent = Intent(applicationContext, ConnectionTimerService::class.java)
            binding = MainBinding.inflate(layoutInflater)
            // From API 30 the status and navigation bars are hidden through the insets controller.
            // Older levels fall back to the no-title feature and the fullscreen window flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.decorView.windowInsetsController?.hide(
                    WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars()
                )
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                // Hide full screen
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            }

            // Content is set only after the window feature request, because Android throws if
            // requestWindowFeature is called once content exists.
            setContentView(binding!!.root)


            // Clears the not-seen flag at start. stopV2rayIfNotConnecting only stops the service
            // while this flag is false.
            AppPreferences.ConfigKeys.IS_CONNECTING_ACTIVITY_NOT_SEEN.setBoolean(false)

            //register receiver for messages sent to the activity
            ContextCompat.registerReceiver(
                this,
                appReceiver,
                IntentFilter("com.janavpn.jana2023vpn.action.activity"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            // Only API level 26 leaves the orientation unspecified. Every other level is locked to
            // portrait.
            val requestOrientation = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            } else {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            try {
                // A throw from setting the orientation is logged here and does not end onCreate.
                requestedOrientation = requestOrientation
            } catch (e: Exception) {
                ErrorLogger.log(logTag, "OnCreate", e, "")
            }
            //language selection
            if (AppPreferences.ConfigKeys.LANGUAGE_SELECTED.getBoolean() &&
                AppPreferences.ConfigKeys.IS_IRANIAN_USER.getBoolean()) {
                // Shown only when both LANGUAGE_SELECTED and IS_IRANIAN_USER are true. Picking
                // either row calls initViews, which applies the images again for
                // App.currentLanguage.
                val languages = arrayOf("English - انگلیسی", "Persian - فارسی")
                val alertDialogBuilder = AlertDialog.Builder(this)
                alertDialogBuilder.setTitle("انتخاب زبان")
                alertDialogBuilder.setItems(
                    languages
                ) { _: DialogInterface?, which: Int ->
                    initViews()
                }

                alertDialogBuilder.setCancelable(true)
                alertDialogBuilder.show()
            }
            //check root
            checkValidDevice()

            //init button & texts
            initViews()

            try {
                // POST_NOTIFICATIONS is a runtime permission only from API 33. The request is
                // launched only when the permission is not yet granted and the system does not ask
                // for a rationale first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                    ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.POST_NOTIFICATIONS
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    if (!shouldShowRequestPermissionRationale((Manifest.permission.POST_NOTIFICATIONS))) {
                        notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    }
                }
            } catch (e: Exception) {
                ErrorLogger.log(logTag, "askNotificationPermission", e, "")
            }

            //Initial Firebase
            if (isNetworkAvailable())
                // Firebase is started only when isNetworkAvailable reports cellular, wifi or VPN.
                // Otherwise a toast asks the user to check the connection.
                initFirebase()
            else
                Toast.makeText(
                    this,
                    getString(R.string.toast_check_internet_connection),
                    Toast.LENGTH_LONG
                ).show()

            try {
                // The asset copy runs on the IO dispatcher in lifecycleScope, so it is cancelled
                // with the activity and does not block the main thread. The surrounding catch only
                // sees failures to launch, not exceptions thrown inside the task.
                val extFolder = V2rayUtils.userAssetPath(this)
                lifecycleScope.launch(Dispatchers.IO) {
                    CopyAssetsTask(this@MainActivity, extFolder).execute()
                }
            } catch (e: Exception) {
                ErrorLogger.log(logTag, "copyAssets", e, "")
            }
            try {
                // Launched independently of the asset copy, so the two tasks have no set order
                // between them.
                lifecycleScope.launch(Dispatchers.IO) {
                    LegacyMigrationTask(this@MainActivity).execute()
                }
            } catch (e: Exception) {
                ErrorLogger.log(logTag, "migrateLegacy", e, "")
            }

            //initialize messenger bus event receiver instance
            subscribeBus()
            //initialize broadcast receivers
            registerReceivers()
            //initialize the recyclerview in navigation drawer
            setupMenuRecyclerview()
            // Must follow registerReceivers. It resets isRunning and asks the service for its
            // state, and that answer arrives through the view model's receiver.
            setupServiceSync()

            //initialize scale animation
            connectingAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_animation)
            // In this code a false CONNECTION_STATUS means connected, since startReceiver clears
            // it and disconnectV2ray sets it. In that case the stored location is restored and the
            // connected UI shown. If SELECTED_LOCATION is missing, Gson yields null, the !!
            // throws, and the outer catch skips the GDPR step.
            if (!AppPreferences.ConfigKeys.CONNECTION_STATUS.getBoolean()) {
                //setup selected location
                selectedLocation = Gson().fromJson(
                    AppPreferences.ConfigKeys.SELECTED_LOCATION.getString(),
                    LocationModel::class.java
                )
                //set server country name
                binding!!.tvCountryName.text = selectedLocation!!.name
                //set server country flag
                binding!!.ivCountryFlag.load(selectedLocation!!.flagUrl)
                binding!!.tvServerName.visibility = View.VISIBLE
                // The server name is looked up with SELECTED_LOCATION_SERVER_INDEX. An index past
                // the end of the list throws into the outer catch.
                binding!!.tvServerName.text =
                    selectedLocation!!.servers[AppPreferences.ConfigKeys.SELECTED_LOCATION_SERVER_INDEX.getInt()].name
                changeUiStateToConnected()
            }

            //init gdpr
            if (AppPreferences.ConfigKeys.IS_GDPR_ACTIVE.getBoolean()) {
                // The consent check runs only when IS_GDPR_ACTIVE is stored as true.
                checkGdpr()
            }
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "onCreate", e, "")
        }
    }

    // true when a cellular, wifi or vpn network is active
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager =
            getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the method returns false at once.
        val activeNetwork: Network = connectivityManager.activeNetwork ?: return false
        return try {
            val networkCapabilities =
                connectivityManager.getNetworkCapabilities(activeNetwork)
            // getNetworkCapabilities can return null for a network that has just gone. The !! then
            // throws and the catch returns false. Any transport other than cellular, wifi or VPN,
            // such as Ethernet, also gives false.
            networkCapabilities!!.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * getInstance starts analytics as a side effect. The token listener is empty, so the call only
     * starts the token fetch and ignores the result.
     */
    private fun initFirebase() {
        try {
            //init firebase analytics
            FirebaseAnalytics.getInstance(this)
            //init firebase message token
            FirebaseMessaging.getInstance().token.addOnCompleteListener { }
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "initFireBase", e, "FirebaseMessaging.getInstance()")
        }
    }

    /**
     * Sets the static views and every click handler. It can run twice, from onCreate and from the
     * language dialog. setOnClickListener replaces any earlier listener, so a second run does not
     * stack handlers.
     */
    @SuppressLint("MissingPermission")
    private fun initViews() {
        try {
            binding!!.ivLogo.setImageResource(R.drawable.ic_splash_logo_jana)
            //check personal ads config from admin
            checkPersonalAds()
            //check language and load language
            initViewsBasedOnSelectedLanguage()
            // Appends a fixed version text to the localized label.
            binding!!.tvVersion.text =
                resources.getString(R.string.txt_version) + " 30.0"
            binding!!.layoutMenuHeader.ivMenuClose.visibility = View.VISIBLE
            binding!!.layoutMenuHeader.ivMenuBack.visibility = View.GONE
            // set default flag to current
            binding!!.ivCountryFlag.load(R.drawable.ic_flag_default)

            //main power button to start/stop service
            binding!!.btnPower.setOnClickListener {

                // The power button and the connect button both start the same connecting flow.
                changeUiStateToConnecting()

            }
            binding!!.btnConnect.setOnClickListener {

                changeUiStateToConnecting()

            }

            //main button to open servers activity
            binding!!.llSelectServer.setOnClickListener {
                startActivity(Intent(this, ServerActivity::class.java))
            }

            //top button to open navigation drawer
            binding!!.ivMenu.setOnClickListener {
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
            }

            // A false CONNECTION_STATUS (connected) makes a tap open the disconnect dialog. Any
            // other value makes the tap start connecting.
            binding!!.ivConnectionState.setOnClickListener {
                try {
                    if (!AppPreferences.ConfigKeys.CONNECTION_STATUS.getBoolean()) {
                        showDisconnectDialog()
                    } else {
                        changeUiStateToConnecting()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            // Tapping the connecting image cancels at once: the service is stopped and the UI
            // reset, with no confirmation dialog.
            binding!!.ivConnecting.setOnClickListener {
                try {
                    disconnectV2ray()
                    changeUiStateToDisconnected()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            binding!!.ivBannerPersonalAd.setOnClickListener {
            }
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "initViews", e, "")
        }
    }

    /**
     * When App.currentLanguage is "fa" it picks right-to-left drawer shapes and Persian state
     * images. Any other value gets the default images.
     */
    private fun initViewsBasedOnSelectedLanguage() {
        try {
            if (App.currentLanguage == "fa") {
                binding!!.llDrawerMenu.setBackgroundResource(R.drawable.bg_drawer_menu_shape_rtl)
                binding!!.ivConnecting.setImageResource(R.drawable.ic_connecting_fa)
                binding!!.ivConnectionState.setImageResource(R.drawable.ic_disconnected_fa)
                binding!!.llMenuBackground.setBackgroundResource(R.drawable.ic_menu_background_rtl_jana)
            } else {
                binding!!.ivConnecting.setImageResource(R.drawable.ic_connecting)
                binding!!.llDrawerMenu.setBackgroundResource(R.drawable.bg_drawer_menu_shape)
                binding!!.llMenuBackground.setBackgroundResource(R.drawable.ic_menu_background)
                binding!!.ivConnectionState.setImageResource(R.drawable.ic_disconnected)
            }
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "initViewsBasedOnSelectedLanguage", e, "")
        }
    }

    /**
     * PassServerDataEvent carries a location and server index chosen elsewhere and starts
     * connecting to them. StopProxyEvent resets the UI to disconnected, which also stops the
     * service through disconnectV2ray.
     */
    private fun subscribeBus() {
        try {
            //subscribe from eventbus
            passServerDataDisposable = EventBus.listen(PassServerDataEvent::class.java).subscribe {
                selectedLocation = it.location
                selectedServerIndex = it.serverIndex
                changeUiStateToConnecting()
            }
            stopProxyServiceDisposable = EventBus.listen(StopProxyEvent::class.java).subscribe {
                changeUiStateToDisconnected()
            }
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "subscribeBus", e, "")
        }
    }

    /**
     * The app action receivers are registered with RECEIVER_NOT_EXPORTED, so other apps cannot
     * deliver to them. onDestroy unregisters each of them.
     */
    private fun registerReceivers() {
        ContextCompat.registerReceiver(
            this,
            timerReceiver,
            IntentFilter("com.janavpn.jana2023vpn.timerUpdated"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            this,
            speedReceiver,
            IntentFilter("janavpnPublishDownloadUploadSpeedIntentFilter"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            this,
            stopReceiver,
            IntentFilter("janavpnStopV2rayServiceAndDisconnectIntentFilter"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            this,
            startReceiver,
            IntentFilter("janavpnStartV2rayServiceAndShowNotificationIntentFilter"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        // The connectivity receiver uses plain registerReceiver because the broadcast it listens
        // for comes from the system.
        registerReceiver(networkReceiver, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
        ContextCompat.registerReceiver(
            this,
            connectedStateReceiver,
            IntentFilter("janavpnchangeUiStateToConnectedBroadCastIntentFilter"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            this,
            connectReceiver,
            IntentFilter("janavpnconnectV2rayBroadCastIntentFilter"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            this,
            connectActivitySeenReceiver,
            IntentFilter("janavpncheckConnectActivitySeenIntentFilter"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * The loaded form is stored but shown only while the consent status is REQUIRED. Load errors
     * go to an empty callback and are dropped.
     */
    private fun loadConsentForm() {
        try {
            UserMessagingPlatform.loadConsentForm(
                this,
                { form ->
                    consentForm = form
                    if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                        form.show(this) { }
                    }
                },
                { }
            )
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "loadForm", e, "")
        }
    }

    /**
     * Sets fixed consent values on each mediation partner, each in its own try so one partner's
     * failure does not stop the rest. It then initializes Mobile Ads and loads the connect
     * interstitial inside the completion callback. Without a stored INTERSTITIAL_CONNECT_AD_UNIT,
     * the callback returns and nothing loads.
     */
    private fun initInterstitialAdSdks() {
        // AdColony settings
        try {
            val appOptions = AdColonyMediationAdapter.getAppOptions()
            appOptions.f("GDPR", true)
            appOptions.e("GDPR")
            appOptions.f("CCPA", true)
            appOptions.e("CCPA")
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "loadInterstitialConnectByVPN", e, "AdColony settings")
        }
        // AppLovin settings
        try {
            AppLovinPrivacySettings.setHasUserConsent(true, this)
            AppLovinPrivacySettings.setIsAgeRestrictedUser(true, this)
            AppLovinPrivacySettings.setDoNotSell(true, this)
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "loadInterstitialConnectByVPN", e, "AppLovin settings")
        }
        // Chartboost settings
        try {
            ConsentManager.addConsent(
                this,
                GdprConsent(GdprConsent.Level.NON_BEHAVIORAL)
            )
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "loadInterstitialConnectByVPN", e, "Chartboost settings")
        }
        // IronSource settings
        try {
            IronSource.setConsent(true)
            IronSource.setMetaData("do_not_sell", "true")
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "loadInterstitialConnectByVPN", e, "IronSource settings")
        }
        // InMobi settings
        try {
            val consentObject = JSONObject()
            try {
                // Provide correct consent value to sdk which is obtained by User
                consentObject.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, true)
                // Provide 0 if GDPR is not applicable and 1 if applicable
                consentObject.put("gdpr", "1")
            } catch (e: JSONException) {
                ErrorLogger.log(
                    logTag,
                    "loadInterstitialConnectByVPN",
                    e,
                    "InMobi settings JSONException "
                )
            }
            InMobiConsent.updateGDPRConsent(consentObject)
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "loadInterstitialConnectByVPN", e, "InMobi settings")
        }
        // Unity settings
        try {
            val gdprMetaData = MetaData(this)
            gdprMetaData["gdpr.consent"] = true
            gdprMetaData.commit()
            val privacyMetaData = MetaData(this)
            privacyMetaData["privacy.consent"] = true
            privacyMetaData.commit()
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "loadInterstitialConnectByVPN", e, "unity settings")
        }
        // Fyber settings
        try {
            InneractiveAdManager.setGdprConsent(true)
            InneractiveAdManager.setGdprConsentString("myGdprConsentString")
            InneractiveAdManager.setUSPrivacyString("myUSPrivacyString")
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "loadInterstitialConnectByVPN", e, "Fyber settings")
        }
        // Vungle settings
        try {
            Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0")
            Vungle.updateCCPAStatus(Vungle.Consent.OPTED_IN)
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "loadInterstitialConnectByVPN", e, "Vungle settings")
        }

        // Tapjoy settings
        try {
            val privacyPolicy = TapjoyBridge.getPrivacyPolicy()
            privacyPolicy.applyGdpr()
            privacyPolicy.applyConsent()
            TapjoyBridge.getPrivacyPolicy().applyUsPrivacy()
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "loadInterstitialConnectByVPN", e, "Tapjoy settings")
        }

        // MyTarget settings
        try {
            MyTargetConsent.userConsent = true
            MyTargetConsent.userAgeRestricted = true
            MyTargetConsent.ccpaUserConsent = true
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "loadInterstitialConnectByVPN", e, "MyTarget settings")
        }

        // The load runs inside the initialization callback, so it starts only after
        // MobileAds.initialize completes.
        MobileAds.initialize(this) {
            val adUnitId =
                AppPreferences.ConfigKeys.INTERSTITIAL_CONNECT_AD_UNIT.getString() ?: return@initialize
            InterstitialAd.load(this,
                adUnitId,
                AdManagerAdRequest.Builder().build(),
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(imAd: InterstitialAd) {
                        interstitialAd = imAd
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        // Only error code 3 switches INT_CON_ACTIVE off, which makes
                        // isInterstitialConnectEnabled false for later connects. Other failures
                        // leave the flag on.
                        if (loadAdError.code == 3) {
                            AppPreferences.ConfigKeys.INT_CON_ACTIVE.setBoolean(false)
                        }
                    }
                })
        }
    }

    /**
     * Repeats the consent steps of initInterstitialAdSdks, logged under the reward name, then
     * loads a rewarded interstitial for REWARD_INTERSTITIAL_CONNECT_AD_UNIT. A change to any
     * partner's values has to be made in both methods.
     */
    private fun initRewardAdSdks() {
        // AdColony settings
        try {
            val appOptions = AdColonyMediationAdapter.getAppOptions()
            appOptions.f("GDPR", true)
            appOptions.e("GDPR")
            appOptions.f("CCPA", true)
            appOptions.e("CCPA")
        } catch (e: Exception) {
            ErrorLogger
                .log(logTag, "loadRewardInterstitialConnectByVPN", e, "AdColony settings")
        }

        // AppLovin settings
        try {
            AppLovinPrivacySettings.setHasUserConsent(true, this)
            AppLovinPrivacySettings.setIsAgeRestrictedUser(true, this)
            AppLovinPrivacySettings.setDoNotSell(true, this)
        } catch (e: Exception) {
            ErrorLogger
                .log(logTag, "loadRewardInterstitialConnectByVPN", e, "AppLovin settings")
        }

        // Chartboost settings
        try {
            ConsentManager.addConsent(
                this,
                GdprConsent(GdprConsent.Level.NON_BEHAVIORAL)
            )
        } catch (e: Exception) {
            ErrorLogger
                .log(logTag, "loadRewardInterstitialConnectByVPN", e, "Chartboost settings")
        }

        // IronSource settings
        try {
            IronSource.setConsent(true)
            IronSource.setMetaData("do_not_sell", "true")
        } catch (e: Exception) {
            ErrorLogger
                .log(logTag, "loadRewardInterstitialConnectByVPN", e, "IronSource settings")
        }

        // InMobi settings
        try {
            val consentObject = JSONObject()
            try {
                // Provide correct consent value to sdk which is obtained by User
                consentObject.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, true)
                // Provide 0 if GDPR is not applicable and 1 if applicable
                consentObject.put("gdpr", "1")
            } catch (e: JSONException) {
                ErrorLogger
                    .log(
                        logTag,
                        "loadRewardInterstitialConnectByVPN",
                        e,
                        "InMobi settings JSONException "
                    )
            }
            InMobiConsent.updateGDPRConsent(consentObject)
        } catch (e: Exception) {
            ErrorLogger
                .log(logTag, "loadRewardInterstitialConnectByVPN", e, "InMobi settings")
        }

        // Unity settings
        try {
            val gdprMetaData = MetaData(this)
            gdprMetaData["gdpr.consent"] = true
            gdprMetaData.commit()
            val privacyMetaData = MetaData(this)
            privacyMetaData["privacy.consent"] = true
            privacyMetaData.commit()
        } catch (e: Exception) {
            ErrorLogger
                .log(logTag, "loadRewardInterstitialConnectByVPN", e, "unity settings")
        }

        // Fyber settings
        try {
            InneractiveAdManager.setGdprConsent(true)
            InneractiveAdManager.setGdprConsentString("myGdprConsentString")
            InneractiveAdManager.setUSPrivacyString("myUSPrivacyString")
        } catch (e: Exception) {
            ErrorLogger
                .log(logTag, "loadRewardInterstitialConnectByVPN", e, "Fyber settings")
        }

        // Vungle settings
        try {
            Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0")
            Vungle.updateCCPAStatus(Vungle.Consent.OPTED_IN)
        } catch (e: Exception) {
            ErrorLogger
                .log(logTag, "loadRewardInterstitialConnectByVPN", e, "Vungle settings")
        }


        // Tapjoy settings
        try {
            val privacyPolicy = TapjoyBridge.getPrivacyPolicy()
            privacyPolicy.applyGdpr()
            privacyPolicy.applyConsent()
            TapjoyBridge.getPrivacyPolicy().applyUsPrivacy()
        } catch (e: Exception) {
            ErrorLogger
                .log(logTag, "loadRewardInterstitialConnectByVPN", e, "Tapjoy settings")
        }
        // MyTarget settings
        try {
            MyTargetConsent.userConsent = true
            MyTargetConsent.userAgeRestricted = true
            MyTargetConsent.ccpaUserConsent = true
        } catch (e: Exception) {
            ErrorLogger
                .log(logTag, "loadRewardInterstitialConnectByVPN", e, "MyTarget settings")
        }
        MobileAds.initialize(this) {
            val adUnitId =
                AppPreferences.ConfigKeys.REWARD_INTERSTITIAL_CONNECT_AD_UNIT.getString()
                    ?: return@initialize

            RewardedInterstitialAd.load(this,
                adUnitId,
                AdManagerAdRequest.Builder().build(),
                object : RewardedInterstitialAdLoadCallback() {

                    override fun onAdLoaded(ad: RewardedInterstitialAd) {
                        rewardedInterstitialAd = ad
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        // Only error code 3 switches REW_INT_CON_ACTIVE off, so
                        // isRewardInterstitialConnectEnabled turns false. Other failures keep it
                        // on.
                        if (loadAdError.code == 3) {
                            AppPreferences.ConfigKeys.REW_INT_CON_ACTIVE.setBoolean(false)
                        }
                    }
                })
        }
    }

    /**
     * Counts as enabled when the active flag is on and a non-empty unit id is stored. Whether an
     * ad is actually loaded is not checked.
     */
    private fun isInterstitialConnectEnabled(): Boolean {
        return AppPreferences.ConfigKeys.INT_CON_ACTIVE.getBoolean() && !AppPreferences.ConfigKeys.INTERSTITIAL_CONNECT_AD_UNIT.getString()
            .isNullOrEmpty()
    }

    /**
     * Same test as isInterstitialConnectEnabled, applied to the reward interstitial flag and unit
     * id.
     */
    private fun isRewardInterstitialConnectEnabled(): Boolean {
        return AppPreferences.ConfigKeys.REW_INT_CON_ACTIVE.getBoolean() && !AppPreferences.ConfigKeys.REWARD_INTERSTITIAL_CONNECT_AD_UNIT.getString()
            .isNullOrEmpty()
    }

    /**
     * Marks the screen as in the background for startReceiver and appReceiver.
     */
    public override fun onPause() {
        super.onPause()
        paused = true
    }

    /**
     * Refreshes the service state, takes over NetworkMonitor's listener, reloads the settings
     * config when online, and then decides on the second native banner. paused is cleared only at
     * the very end, so receivers still see true while this runs.
     */
    public override fun onResume() {
        super.onResume()
        //set default states and check service state
        viewModel.refreshServiceState()
        NetworkMonitor.listener = this
        if (isNetworkAvailable()) {
            //load Settings config
            getSettingsConfigAndSetup()
        }

        //init native ad
        val banner2ActiveInIran =
            !AppPreferences.ConfigKeys.IS_IRANIAN_USER.getBoolean() || AppPreferences.ConfigKeys.BANNER_NATIVE2_IN_IRAN.getBoolean()
        // The second banner loads only when all of these hold: SHOW_ADMOB_ADS is off, unit 2 is
        // set and active, ads are not tied to the VPN or CONNECTION_STATUS is true, the user is
        // outside Iran or Iran is allowed, and personal ads are off. For example, an Iranian user
        // with BANNER_NATIVE2_IN_IRAN false fails the Iran test, so the frame is hidden.
        if (!AppPreferences.ConfigKeys.SHOW_ADMOB_ADS.getBoolean() && !AppPreferences.ConfigKeys.BANNER_NATIVE_AD_UNIT_2.getString()
                .isNullOrEmpty() && AppPreferences.ConfigKeys.BANNER_NATIVE_ACTIVE_2.getBoolean()
            && (!AppPreferences.ConfigKeys.LOAD_ADS_BY_VPN.getBoolean() || !AppPreferences.ConfigKeys.CONNECTION_STATUS.getBoolean())
            && banner2ActiveInIran
            && !AppPreferences.ConfigKeys.SHOW_PERSONAL_ADS.getBoolean()
        ) {
            try {
                val builder =
                    AdLoader.Builder(
                        this,
                        (AppPreferences.ConfigKeys.BANNER_NATIVE_AD_UNIT_2.getString())!!
                    )

                // Each resume can deliver a fresh ad, so the previous second ad is destroyed
                // before the new one takes its place.
                builder.forNativeAd { nativeAd: NativeAd ->
                    nativeAdSecond?.destroy()
                    nativeAdSecond = nativeAd
                    val unifiedAdBinding = NativeAdBinding.inflate(layoutInflater)
                    populateNativeAdView(nativeAd, unifiedAdBinding)
                    // onResume can load a new ad each time, so old views are removed first;
                    // otherwise each resume would stack another ad view. An earlier resume may
                    // have hidden the frame.
                    binding!!.flNativeAd.removeAllViews()
                    binding!!.flNativeAd.addView(unifiedAdBinding.root)
                    binding!!.flNativeAd.visibility = View.VISIBLE
                }

                // Video ads start muted.
                val videoOptions = VideoOptions.Builder()
                    .setStartMuted(true)
                    .build()

                val adOptions =
                    NativeAdOptions.Builder().setVideoOptions(videoOptions).build()

                builder.withNativeAdOptions(adOptions)

                val adLoader = builder.withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        // Error code 3 turns BANNER_NATIVE_ACTIVE_2 off, so later resumes skip
                        // this load and hide the frame.
                        if (adError.code == 3) {
                            AppPreferences.ConfigKeys.BANNER_NATIVE_ACTIVE_2.setBoolean(false)
                        }
                    }
                }).build()
                adLoader.loadAd(AdManagerAdRequest.Builder().build())

                // log event
                val bundle = Bundle()
                // An analytics event is logged for every load request sent from the main page.
                bundle.putString("label", "NativeBanner")
                bundle.putString(
                    "detail",
                    "Sending load request for native banner in main page"
                )
                FirebaseAnalytics.getInstance(App.appContext)
                    .logEvent("NatMainReqloadAd30.0", bundle)
            } catch (e: Exception) {
                ErrorLogger.log(logTag, "initNativeBanner", e, "")
            }

        } else {
            // Hiding the frame also hides any ad that loadNativeBannerAd placed in the same frame.
            binding!!.flNativeAd.visibility = View.GONE
        }
        IronSource.onResume(this)
        paused = false

    }

    override fun onStart() {
        super.onStart()
    }

    public override fun onStop() {
        super.onStop()
    }

    /**
     * Registers each asset view with the NativeAdView, fills the assets the ad supplies and hides
     * the rest, then binds the ad. Missing text assets become INVISIBLE and keep their space,
     * while a missing icon becomes GONE and collapses.
     */
    private fun populateNativeAdView(
        nativeAd: NativeAd,
        unifiedAdBinding: NativeAdBinding
    ) {
        try {
            val nativeAdView: NativeAdView = unifiedAdBinding.root

            // Set the media view.
            nativeAdView.mediaView = unifiedAdBinding.adMedia

            // Set other ad assets.
            nativeAdView.headlineView = unifiedAdBinding.tvAdHeadline
            nativeAdView.bodyView = unifiedAdBinding.tvAdBody
            nativeAdView.callToActionView = unifiedAdBinding.btnAdCallToAction
            nativeAdView.iconView = unifiedAdBinding.ivAdIcon
            nativeAdView.priceView = unifiedAdBinding.tvAdPrice
            nativeAdView.starRatingView = unifiedAdBinding.adStars
            nativeAdView.storeView = unifiedAdBinding.tvAdStore
            nativeAdView.advertiserView = unifiedAdBinding.tvAdvertiser
            // The headline and media content are guaranteed to be in every NativeAd.
            unifiedAdBinding.tvAdHeadline.text = nativeAd.headline
            // Media content can be null. In that case the media view is left unset.
            nativeAd.mediaContent?.let { unifiedAdBinding.adMedia.setMediaContent(it) }

            // These assets aren't guaranteed to be in every NativeAd, so it's important to
            // check before trying to display them.
            if (nativeAd.body == null) {
                unifiedAdBinding.tvAdBody.visibility = View.INVISIBLE
            } else {
                unifiedAdBinding.tvAdBody.visibility = View.VISIBLE
                unifiedAdBinding.tvAdBody.text = nativeAd.body
            }

            if (nativeAd.callToAction == null) {
                unifiedAdBinding.btnAdCallToAction.visibility = View.INVISIBLE
            } else {
                unifiedAdBinding.btnAdCallToAction.visibility = View.VISIBLE
                unifiedAdBinding.btnAdCallToAction.text = nativeAd.callToAction
            }

            if (nativeAd.icon == null) {
                unifiedAdBinding.ivAdIcon.visibility = View.GONE
            } else {
                unifiedAdBinding.ivAdIcon.setImageDrawable(
                    nativeAd.icon?.drawable
                )
                unifiedAdBinding.ivAdIcon.visibility = View.VISIBLE
            }

            if (nativeAd.price == null) {
                unifiedAdBinding.tvAdPrice.visibility = View.INVISIBLE
            } else {
                unifiedAdBinding.tvAdPrice.visibility = View.VISIBLE
                unifiedAdBinding.tvAdPrice.text = nativeAd.price
            }

            if (nativeAd.store == null) {
                unifiedAdBinding.tvAdStore.visibility = View.INVISIBLE
            } else {
                unifiedAdBinding.tvAdStore.visibility = View.VISIBLE
                unifiedAdBinding.tvAdStore.text = nativeAd.store
            }

            if (nativeAd.starRating == null) {
                unifiedAdBinding.adStars.visibility = View.INVISIBLE
            } else {
                // The SDK gives the rating as a Double, and the rating bar takes a Float.
                unifiedAdBinding.adStars.rating = nativeAd.starRating!!.toFloat()
                unifiedAdBinding.adStars.visibility = View.VISIBLE
            }

            if (nativeAd.advertiser == null) {
                unifiedAdBinding.tvAdvertiser.visibility = View.INVISIBLE
            } else {
                unifiedAdBinding.tvAdvertiser.text = nativeAd.advertiser
                unifiedAdBinding.tvAdvertiser.visibility = View.VISIBLE
            }

            // This method tells the Google Mobile Ads SDK that you have finished populating your
            // native ad view with this native ad.
            nativeAdView.setNativeAd(nativeAd)

            val mediaContent =
                nativeAd.mediaContent

            // Video callbacks are attached only when media content exists and holds video. takeIf
            // turns every other case into null, so nothing is set.
            mediaContent?.videoController?.takeIf { mediaContent.hasVideoContent() }
                ?.setVideoLifecycleCallbacks(
                    VideoEndCallback()
                )
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "populateNativeAdView", e, "")
        }
    }

    /**
     * The click handler switches on adapter position, matching the order built in setupMenuItems:
     * 1 opens servers, 2 the privacy link, 3 a share sheet and 4 the about link. Position 0, the
     * home row, only closes the drawer.
     */
    @SuppressLint("CheckResult")
    private fun setupMenuRecyclerview() {
        try {
            binding!!.rvMenu.layoutManager = LinearLayoutManager(this)
            binding!!.rvMenu.setHasFixedSize(true)
            binding!!.rvMenu.addOnItemTouchListener(MenuTouchListener(this, object : MenuItemClickCallback {
                override fun onItemClick(view: View?, position: Int) {
                    when (position) {
                        1 -> {
                            val i = Intent(this@MainActivity, ServerActivity::class.java)
                            startActivity(i)
                        }

                        2 -> {
                            try {
                                // A non-empty stored POLICY_LINK replaces this built-in default.
                                var policyLink = "http://privacy.example/privacy.html"
                                if (!AppPreferences.ConfigKeys.POLICY_LINK.getString().isNullOrEmpty()) {
                                    policyLink = AppPreferences.ConfigKeys.POLICY_LINK.getString()!!
                                }

                                val browserIntent =
                                    Intent(Intent.ACTION_VIEW, Uri.parse(policyLink))
                                // startActivity throws when no app can handle the view intent. The
                                // catch logs that case.
                                startActivity(browserIntent)
                            } catch (e: Exception) {
                                ErrorLogger.log(logTag, "setupMenuRecyclerview", e, "policyLink")
                            }
                        }

                        3 -> {
                            try {
                                var googlePlayLink =
                                    "https://play.google.com/store/apps/details?id=com.janavpn.jana2023vpn"
                                if (!AppPreferences.ConfigKeys.GOOGLE_PLAY_LINK.getString()
                                        .isNullOrEmpty()
                                ) {
                                    googlePlayLink =
                                        AppPreferences.ConfigKeys.GOOGLE_PLAY_LINK.getString()!!
                                }

                                // A non-empty GOOGLE_PLAY_LINK replaces the built-in store link,
                                // and the chosen link is appended to the share text.
                                val shareIntent = Intent()
                                shareIntent.action = Intent.ACTION_SEND
                                shareIntent.putExtra(
                                    Intent.EXTRA_TEXT,
                                    "Let me recommend you this application\n$googlePlayLink"
                                )
                                shareIntent.type = "text/plain"
                                // A null title lets the system chooser use its default heading.
                                val chooser = Intent.createChooser(shareIntent, null)
                                startActivity(chooser)
                            } catch (e: Exception) {
                                ErrorLogger.log(logTag, "setupMenuRecyclerview", e, "googlePlayLink")
                            }
                        }

                        4 -> {
                            try {
                                var aboutLink = "http://privacy.example/privacy.html"
                                if (!AppPreferences.ConfigKeys.ABOUT_LINK.getString()
                                        .isNullOrEmpty()
                                ) {
                                    aboutLink = AppPreferences.ConfigKeys.ABOUT_LINK.getString()!!
                                }

                                val browserIntent =
                                    Intent(Intent.ACTION_VIEW, Uri.parse(aboutLink))
                                startActivity(browserIntent)
                            } catch (e: Exception) {
                                ErrorLogger.log(logTag, "setupMenuRecyclerview", e, "aboutLink")
                            }
                        }
                    }

                    // close the drawer shortly after a menu item was chosen
                    Handler(Looper.getMainLooper())
                        .postDelayed({
                            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
                        }, 200)
                }
            }))

            //fill the recyclerview with menu items
            setupMenuItems()

            //menu close button
            binding!!.layoutMenuHeader.ivMenuClose.setOnClickListener {
                // The header close button closes the drawer at once, without the 200 ms delay the
                // menu rows use.
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
            }
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "setupMenuRecyclerview", e, "")
        }
    }

    /**
     * Confirm finishes the activity. Cancel, or a tap outside since the dialog is cancelable, only
     * dismisses it.
     */
    private fun showExitDialog() {
        try {
            // Custom Alert Dialog
            val dialog = Dialog(this)
            dialog.window?.setDimAmount(0.4f)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val rBinding = DialogBinding.inflateExitDialog(dialog.layoutInflater)

            rBinding.btnCancel.setOnClickListener { dialog.dismiss() }

            rBinding.btnConfirm.setOnClickListener {
                dialog.dismiss()
                finish()
            }
            // set width for dialog
            val width = (resources.displayMetrics.widthPixels * 0.9).toInt()
            dialog.setContentView(rBinding.root)
            val layoutParams = rBinding.llDialogFrame.layoutParams
            // The dialog frame gets 90% of the screen width, for example 972 px on a 1080 px
            // display.
            layoutParams.width = width
            rBinding.llDialogFrame.layoutParams = layoutParams
            dialog.setCancelable(true)
            dialog.show()
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "showExitDialog", e, "")
        }
    }

    /**
     * Back opens the exit dialog instead of finishing the activity directly.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    /**
     * Disposes the bus subscriptions, drops binding and ad references, destroys the native ads,
     * releases NetworkMonitor.listener, then unregisters the nine receivers registered in
     * onCreate. super.onDestroy runs last.
     */
    override fun onDestroy() {
        if (!passServerDataDisposable.isDisposed)
            passServerDataDisposable.dispose()
        if (!stopProxyServiceDisposable.isDisposed)
            stopProxyServiceDisposable.dispose()
        binding = null
        rewardedInterstitialAd = null
        interstitialAd = null
        nativeAdBanner?.destroy()
        nativeAdSecond?.destroy()
        // The identity check leaves the listener alone when a newer instance has already taken it
        // in its own onResume.
        if (NetworkMonitor.listener === this) NetworkMonitor.listener = null
        unregisterReceiver(timerReceiver)
        unregisterReceiver(speedReceiver)
        unregisterReceiver(stopReceiver)
        unregisterReceiver(networkReceiver)
        unregisterReceiver(startReceiver)
        unregisterReceiver(connectedStateReceiver)
        unregisterReceiver(connectReceiver)
        unregisterReceiver(connectActivitySeenReceiver)
        unregisterReceiver(appReceiver)
        super.onDestroy()
    }


    /**
     * Created as a property initializer because activity result launchers must be registered
     * before the activity is started. RESULT_OK from the system VPN consent screen leads to
     * startV2Ray, and any other result does nothing.
     */
    private val vpnPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) {
                startV2Ray()
            }
        }
    /**
     * The result callback is empty, so the app carries on whether or not notifications are
     * granted.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }


    // setup MenuItems
    private fun setupMenuItems() {
        val homeTitle = resources.getString(R.string.menu_home)
        val serversTitle = resources.getString(R.string.menu_servers)
        val privacyTitle = resources.getString(R.string.menu_privacy_policy)
        val shareTitle = resources.getString(R.string.menu_share_to_friends)
        val aboutTitle = resources.getString(R.string.menu_about_us)
        // Reordering these items changes the positions that the drawer click handler in
        // setupMenuRecyclerview acts on.
        adapter = MenuAdapter(arrayListOf(
            MenuItem(
                R.drawable.ic_home,
                homeTitle
            ),
            MenuItem(
                R.drawable.ic_servers,
                serversTitle
            ),
            MenuItem(
                R.drawable.ic_privacy,
                privacyTitle
            ),
            MenuItem(
                R.drawable.ic_share,
                shareTitle
            ),
            MenuItem(
                R.drawable.ic_about,
                aboutTitle
            )
        ))
        binding!!.rvMenu.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    /**
     * On loss it shows an indefinite snackbar and moves to the disconnected state, which also
     * stops the VPN service. On regain it only dismisses the snackbar and does not reconnect.
     */
    @SuppressLint("LogNotTimber")
    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        try {
            try {
                if (!isConnected) {
                    // The snackbar is anchored to the drawer layout and stays until dismissed.
                    val snackbar = Snackbar.make(findViewById(R.id.drawer_layout), R.string.toast_check_internet_connection, Snackbar.LENGTH_INDEFINITE)
                    networkSnackbar = snackbar
                    snackbar.show()
                } else
                    networkSnackbar?.dismiss()
            } catch (e: Exception) {
                ErrorLogger.log(logTag, "showNetworkMessage", e, "")
            }
            try {
                if (!isConnected) {
                    changeUiStateToDisconnected()
                }
            } catch (e: Exception) {
                ErrorLogger.log(logTag, "onNetworkConnectionChanged", e, "")
            }
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "onNetworkConnectionChanged", e, "")
        }

    }

    /**
     * Shows the connecting UI, then chooses how to connect. With SHOW_ADMOB_ADS off, or with ads
     * loaded through the VPN, it connects at once, and any ad handling waits for startReceiver.
     * With ads loaded before the VPN, it connects directly only when neither connect ad is
     * enabled; otherwise it opens ConnectingActivity with the stored server config.
     */
    private fun changeUiStateToConnecting() {
        try {
            // Starting a new attempt clears the not-seen flag, so stopV2rayIfNotConnecting may
            // stop this connection unless a later branch sets the flag again.
            AppPreferences.ConfigKeys.IS_CONNECTING_ACTIVITY_NOT_SEEN.setBoolean(false)
            binding!!.ivConnectionState.visibility = View.GONE
            binding!!.ivConnecting.visibility = View.VISIBLE
            binding!!.layoutSpeed.root.visibility = View.GONE
            startConnectingAnimation()
            binding!!.tvConnectionStatus.text = getString(R.string.connecting)
            binding!!.tvConnectionStatus.setTextColor(Color.BLACK)
            binding!!.tvTimer.visibility = View.GONE
            if (!AppPreferences.ConfigKeys.SHOW_ADMOB_ADS.getBoolean()) {
                connectV2ray()
            } else if (!AppPreferences.ConfigKeys.LOAD_ADS_BY_VPN.getBoolean()) {
                // ads are loaded before the vpn connects, so the connecting page shows them first
                if (!isRewardInterstitialConnectEnabled() && !isInterstitialConnectEnabled()) {
                    // Setting the flag marks the connecting page as skipped, which keeps
                    // stopV2rayIfNotConnecting from stopping the service that starts next.
                    AppPreferences.ConfigKeys.IS_CONNECTING_ACTIVITY_NOT_SEEN.setBoolean(true)
                    connectV2ray()
                } else {
                    // The stored server is the one startV2Ray connects to. Without one the
                    // exception is logged and the UI stays in the connecting state, as there.
                    val i = Intent(this, ConnectingActivity::class.java)
                    i.putExtra(
                        "Config",
                        mainStorage?.decodeString("SELECTED_SERVER")!!
                    )
                    startActivity(i)
                }
            } else {
                connectV2ray()
            }
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "changeUiStateToConnecting", e, "")
        }
    }

    /**
     * Restarts the timer service from the stored CONNECTION_TIMER value, switches the views to
     * connected and stops the animation if it ran. When connected, with a known location and a
     * service not reported stopped, it also asks for a delay test, whose answer arrives in
     * appReceiver.
     */
    private fun changeUiStateToConnected()  {
        try {
            //setup timer
            stopTimer()
            // stopTimer first stops any running timer service and resets the text to 00:00:00.
            // startTimer then starts the service again.
            startTimer()
            binding!!.tvTimer.visibility = View.VISIBLE
            binding!!.ivConnectionState.visibility = View.VISIBLE
            binding!!.ivConnecting.visibility = View.GONE
            binding!!.layoutSpeed.root.visibility = View.VISIBLE
            binding!!.tvConnectionStatus.text = getString(R.string.connected)
            binding!!.tvConnectionStatus.setTextColor(Color.GREEN)
            if (App.currentLanguage == "fa") {
                binding!!.ivConnectionState.setImageResource(R.drawable.ic_connected_fa)
            } else {
                binding!!.ivConnectionState.setImageResource(R.drawable.ic_connected)
            }
            if (this::connectingAnimation.isInitialized && connectingAnimation.hasStarted()) {
                stopConnectingAnimation()
            }
            // isRunning != false accepts both true and a not-yet-known null.
            if (!AppPreferences.ConfigKeys.CONNECTION_STATUS.getBoolean() &&
                viewModel.isRunning.value != false && selectedLocation != null
            ) {
                // ask the service to measure the delay of the current config
                try {
                    val intent = Intent()
                    intent.action = "com.janavpn.jana2023vpn.action.service"
                    intent.`package` = "com.janavpn.jana2023vpn"
                    intent.putExtra("key", 6)
                    // The cast selects the Serializable overload of putExtra instead of the String
                    // one.
                    intent.putExtra("content", "" as Serializable)
                    sendBroadcast(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "changeUiStateToConnected", e, "")
        }
    }

    /**
     * Clears the shown location in its own try, so a failure there still lets the service stop. It
     * then stops the VPN through disconnectV2ray, stops the timer and animation, and switches the
     * views. Network loss, StopProxyEvent, the time limit, stopReceiver and the disconnect dialog
     * all come through here.
     */
    private fun changeUiStateToDisconnected()  {
        try{
            try {
                selectedLocation = null
                binding!!.tvCountryName.text =
                    getString(R.string.txt_connect_to_server)
                binding!!.tvServerName.visibility = View.GONE
                // set default flag to current
                val drawable = getDrawable(R.drawable.ic_flag_default)
                binding!!.ivCountryFlag.load(drawable)
            } catch (e: Exception) {
                ErrorLogger.log(logTag, "changeUiStateToDisConnected", e, "clear selected server")
            }

            //setup views
            disconnectV2ray()
            // Besides stopping the timer service, this also resets the shown time to zero.
            stopTimer()
            stopConnectingAnimation()
            if (App.currentLanguage == "fa") {
                binding!!.ivConnectionState.setImageResource(R.drawable.ic_disconnected_fa)
            } else {
                binding!!.ivConnectionState.setImageResource(R.drawable.ic_disconnected)
            }
            binding!!.tvConnectionStatus.text = getString(R.string.connection_not_connected)
            binding!!.tvConnectionStatus.setTextColor(getColor(R.color.colorPrimary))
            binding!!.tvTimer.visibility = View.GONE
            binding!!.ivConnectionState.visibility = View.VISIBLE
            binding!!.ivConnecting.visibility = View.GONE
            binding!!.layoutSpeed.root.visibility = View.GONE
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "changeUiStateToDisConnected", e, "")
        }
    }

    /**
     * Passes the stored CONNECTION_TIMER value to the timer service as its starting count.
     * disconnectV2ray and stopReceiver set that value to 0. If the intent was never initialized,
     * nothing starts.
     */
    private fun startTimer() {
        try {
            if (this::timerServiceIntent.isInitialized) {
                timerServiceIntent.putExtra(
                    "com.janavpn.jana2023vpn.timeExtra",
                    AppPreferences.ConfigKeys.CONNECTION_TIMER.getInt()
                )
                startService(timerServiceIntent)
            }
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "startTimer", e, "")
        }
    }

    /**
     * Formats the zero count in the same hours, minutes and seconds pattern that timerReceiver
     * uses for its updates.
     */
    @SuppressLint("CheckResult")
    private fun stopTimer() {
        try {
            stopService(timerServiceIntent)
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "stopTimer", e, "")
        }
        // reset timer text view
        try {
            connectionSeconds = 0
            binding!!.tvTimer.text = String.format(
                "%02d:%02d:%02d",
                connectionSeconds % 86400 / 3600,
                connectionSeconds % 86400 % 3600 / 60,
                connectionSeconds % 86400 % 3600 % 60
            )
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "resetTimer", e, "")
        }

    }

    /**
     * Each broadcast carries the service's elapsed seconds. The receiver updates the display and
     * ends the connection once the limit is passed.
     */
    private val timerReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        @SuppressLint("SetTextI18n")
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            try {
                connectionSeconds =
                    intent.getIntExtra("com.janavpn.jana2023vpn.timeExtra", 0)
                // Shows hours, minutes and seconds within one day. For example, 3725 gives
                // 01:02:05. The % 86400 wraps each full day, so 90000 shows 01:00:00.
                binding!!.tvTimer.text = String.format(
                    "%02d:%02d:%02d",
                    connectionSeconds % 86400 / 3600,
                    connectionSeconds % 86400 % 3600 / 60,
                    connectionSeconds % 86400 % 3600 % 60
                )
                // A USER_CONNECTION_LIMIT of 0 falls back to 1800 seconds. The check uses >, so
                // with 1800 the disconnect happens on the first report above 1800, such as 1801.
                val connectionLimit: Int =
                    if (AppPreferences.ConfigKeys.USER_CONNECTION_LIMIT.getInt() != 0) {
                        AppPreferences.ConfigKeys.USER_CONNECTION_LIMIT.getInt()
                    } else {
                        1800
                    }
                if (connectionSeconds > connectionLimit) {
                    changeUiStateToDisconnected()

                    // The limit notification is posted 1500 ms after the disconnect. It is built
                    // on this activity and needs no service state.
                    Handler(Looper.getMainLooper()).postDelayed(
                        { showConnectionLimitNotification(this@MainActivity) },
                        1500
                    )
                }
            } catch (e: Exception) {
                ErrorLogger.log(logTag, "onReceive", e, "updateTime BroadcastReceiver")
            }
        }
    }
    /**
     * Each extra is expected to hold an arrow before the value. The text after the arrow is
     * trimmed and its spaces removed, so "↓ 1.2 MB/s" becomes "1.2MB/s". Without an arrow, indexOf
     * gives -1, the substring starts at 0 and the whole string is kept.
     */
    private val speedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        @SuppressLint("SetTextI18n")
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            try {
                // A missing extra throws at !!, and the catch logs it without changing the views.
                downloadSpeedText = intent.getStringExtra("downloadSpeedText")!!
                uploadSpeedText = intent.getStringExtra("uploadSpeedText")!!
                //set download and upload speed to the views
                val downloadSpeed = downloadSpeedText.substring(
                    downloadSpeedText.indexOf("↓") + 1,
                    downloadSpeedText.length
                ).trim().replace(" ", "")

                val uploadSpeed = uploadSpeedText.substring(
                    uploadSpeedText.indexOf("↑") + 1,
                    uploadSpeedText.length
                ).trim().replace(" ", "")

                binding!!.layoutSpeed.tvUploadSpeed.text = uploadSpeed
                binding!!.layoutSpeed.tvDownloadSpeed.text = downloadSpeed

            } catch (e: Exception) {
                ErrorLogger.log(logTag, "onReceive", e, "updateSpeedPublish BroadcastReceiver")
            }
        }
    }


    /**
     * Lets another component ask for the stop check in stopV2rayIfNotConnecting.
     */
    private val connectActivitySeenReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            try {
                stopV2rayIfNotConnecting()
            } catch (e: Exception) {
                ErrorLogger.log(logTag, "onReceive", e, "stopV2rayServiceAndDisconnect BroadcastReceiver")
            }
        }
    }
    /**
     * Switches the UI to connected whenever the broadcast arrives. It reads neither isRunning nor
     * CONNECTION_STATUS first.
     */
    private val connectedStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            changeUiStateToConnected()
        }
    }
    /**
     * Resets the stored timer, sets CONNECTION_STATUS to true (not connected) and runs the
     * disconnected UI path, which calls disconnectV2ray and writes the same two values again.
     */
    private val stopReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            try {
                AppPreferences.ConfigKeys.CONNECTION_TIMER.setInt(0)
                AppPreferences.ConfigKeys.CONNECTION_STATUS.setBoolean(true)
                changeUiStateToDisconnected()
            } catch (e: java.lang.Exception) {
                ErrorLogger.log(logTag, "onReceive", e, "stopV2rayServiceAndDisconnect BroadcastReceiver")
            }
        }
    }
    /**
     * Runs when the service starts. It sets CONNECTION_STATUS to false, then: with ads off, shows
     * connected after 1000 ms; with ads loaded before the VPN, shows connected at once; with ads
     * loaded through the VPN, it requires a network and a running service before showing the
     * connect ad or the connected state. While paused, it sends a stop request instead.
     */
    private val startReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            try {
                AppPreferences.ConfigKeys.CONNECTION_STATUS.setBoolean(false)
                if (AppPreferences.ConfigKeys.SHOW_ADMOB_ADS.getBoolean()) {
                    if (AppPreferences.ConfigKeys.LOAD_ADS_BY_VPN.getBoolean()) {
                        val connectivityManager =
                            getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                        val activeNetwork: Network? = connectivityManager.activeNetwork
                        // Same transport test as isNetworkAvailable: cellular, wifi or VPN. A null
                        // capabilities result counts as not connected.
                        val isConnected = if (activeNetwork != null) {
                            try {
                                val networkCapabilities =
                                    connectivityManager.getNetworkCapabilities(activeNetwork)
                                networkCapabilities!!.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                            } catch (e: Exception) {
                                false
                            }
                        } else {
                            false
                        }
                        // If there is no network or the service is not reported running, nothing
                        // happens and the UI keeps its current state.
                        if (isConnected && viewModel.isRunning.value == true) {
                            if (!paused) {
                                if (isInterstitialConnectEnabled() || isRewardInterstitialConnectEnabled()) {
                                    val i =
                                        Intent(this@MainActivity, ConnectingActivity::class.java)
                                    // Without a selectedLocation, ConnectingActivity starts with
                                    // no Config extra.
                                    selectedLocation?.let { location ->
                                        i.putExtra(
                                            "Config",
                                            location.servers[selectedServerIndex].address
                                        )
                                    }

                                    startActivity(i)
                                } else {
                                    AppPreferences.ConfigKeys.IS_CONNECTING_ACTIVITY_NOT_SEEN.setBoolean(
                                        true
                                    )
                                    changeUiStateToConnected()

                                }
                            } else {
                                // While paused, the connection is stopped through stopReceiver
                                // instead of running the ad flow in the background.
                                val stopV2rayServiceAndDisconnectIntent =
                                    Intent("janavpnStopV2rayServiceAndDisconnectIntentFilter")
                                sendBroadcast(stopV2rayServiceAndDisconnectIntent)
                            }
                        }
                    } else if (!AppPreferences.ConfigKeys.LOAD_ADS_BY_VPN.getBoolean()) {
                        changeUiStateToConnected()
                    }
                } else {
                    Handler(Looper.getMainLooper()).postDelayed(
                        { changeUiStateToConnected() }, 1000
                    )
                }
            } catch (e: Exception) {
                ErrorLogger.log(logTag, "onReceive", e, "startV2rayServiceAndShowNotificationIntentFilter BroadcastReceiver")
            }
        }
    }
    /**
     * Starts the connect step, including the VPN permission request, whenever another component
     * sends this broadcast.
     */
    private val connectReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            connectV2ray()
        }
    }
    /**
     * Registered for the same action as the view model's messageReceiver, so both receive each
     * message. This receiver handles only key 61.
     */
    private val appReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // key defaults to 0 when the extra is absent, and is null only when the intent itself
            // is null.
            val key = intent?.getIntExtra("key", 0)
            // 61: the service measured the delay of the current config
            if (intent != null && key == 61) {
                try {
                    Log.e(
                        "mMsgReceiver",
                        "ConnectingActivity MSG_MEASURE_DELAY_SUCCESS : " + intent.getStringExtra("content")
                    )
                    // Content that is not a number throws in toLong and is logged. For example,
                    // 250 is below 6000 and counts as reachable, while 6000 or -1, with the screen
                    // not paused, opens the try-other-server dialog.
                    realConfigPing = intent.getStringExtra("content")!!.toLong()
                    if (realConfigPing != -1L && realConfigPing < 6000L) {
                        getString(R.string.connection_test_available, realConfigPing)
                    } else if (!paused) {
                        showTryOtherServerDialog()
                    }
                } catch (e: Exception) {
                    ErrorLogger.log("ConnectingActivity", "mMsgReceiver", e, "")
                }
            }
        }
    }

    /**
     * Requires connectingAnimation to be loaded. Before that, the lateinit access throws.
     */
    fun startConnectingAnimation() {
        binding!!.ivConnecting.startAnimation(connectingAnimation)
    }
    /**
     * Clears the view's animation and also cancels and resets the shared Animation object, so its
     * next start begins from the first frame.
     */
    private fun stopConnectingAnimation() {
        binding!!.ivConnecting.clearAnimation()
        connectingAnimation.cancel()
        connectingAnimation.reset()
    }
    /**
     * Marks the service as not running until it answers, and registers the view model's receiver
     * on the application context for the same action as appReceiver. It then broadcasts key 1 to
     * the app's own package.
     */
    private fun setupServiceSync() {
        with(viewModel) {
            isRunning.value = false
            ContextCompat.registerReceiver(
                getApplication<App>(),
                messageReceiver,
                IntentFilter("com.janavpn.jana2023vpn.action.activity"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )

            // ask the service whether it is running
            val context: Context = getApplication()
            try {
                val intent = Intent()
                intent.action = "com.janavpn.jana2023vpn.action.service"
                intent.`package` = "com.janavpn.jana2023vpn"
                intent.putExtra("key", 1)
                intent.putExtra("content", "" as Serializable)
                context.sendBroadcast(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        viewModel.testResult.observe(this) { }
    }
    /**
     * A missing pref_mode defaults to VPN. In VPN mode, VpnService.prepare returns null when
     * permission is already held, so the service starts at once; otherwise the system consent
     * screen opens and vpnPermissionLauncher starts the service on approval. Other modes skip the
     * permission step.
     */
    private fun connectV2ray() {
        try {
            val prefMode = settingsStorage?.decodeString("pref_mode") ?: "VPN"
            if (prefMode == "VPN") {
                val intent = VpnService.prepare(this)
                if (intent == null) startV2Ray() else vpnPermissionLauncher.launch(
                    intent
                )
            } else {
                startV2Ray()
            }
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "connectV2ray", e, "")
        }
    }
    /**
     * The flags are written before the stop call, so they are set even when stopVpnService throws.
     * CONNECTION_STATUS true is what the rest of this class reads as not connected.
     */
    fun disconnectV2ray() {
        try {
            AppPreferences.ConfigKeys.CONNECTION_TIMER.setInt(0)
            AppPreferences.ConfigKeys.CONNECTION_STATUS.setBoolean(true)
            V2rayUtils.stopVpnService(this)
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "disConnectV2ray", e, "")
        }
    }
    /**
     * Sends the stop broadcast only when all three hold: ConnectingActivity is not on top, the
     * connecting page was not marked as skipped, and SHOW_ADMOB_ADS is on.
     */
    private fun stopV2rayIfNotConnecting() {
        val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // Only the topmost task is read. An empty list counts as ConnectingActivity not showing.
        val runningTasks =
            activityManager.getRunningTasks(1)
        val isCurrentActivity = runningTasks.isNotEmpty() && runningTasks[0].topActivity?.className == ConnectingActivity::class.java.name
        if (!isCurrentActivity && !AppPreferences.ConfigKeys.IS_CONNECTING_ACTIVITY_NOT_SEEN.getBoolean() && AppPreferences.ConfigKeys.SHOW_ADMOB_ADS.getBoolean()) {
            val stopV2rayServiceAndDisconnectIntent =
                Intent("janavpnStopV2rayServiceAndDisconnectIntentFilter")
            sendBroadcast(stopV2rayServiceAndDisconnectIntent)
        }
    }

    /**
     * Starts only when a non-empty SELECTED_SERVER is stored. Otherwise it returns with no
     * message, and the UI stays in the connecting state.
     */
    private fun startV2Ray() {
        try {
            val selectedServer = mainStorage?.decodeString("SELECTED_SERVER")
            if (selectedServer.isNullOrEmpty()) {
                return
            }
            V2RayServiceManager.startV2Ray(this)
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "startV2Ray", e, "")
        }
    }
    /**
     * Launched on lifecycleScope with no dispatcher, so the task starts on the main thread.
     * onResume checks the network before calling this, so the toast branch is reached only if the
     * network drops between the two checks.
     */
    private fun getSettingsConfigAndSetup() {
        try {
            if (isNetworkAvailable()) {
                //read the server group vpn config
                lifecycleScope.launch {
                    SettingsConfigTask(this@MainActivity).execute()
                }
            } else {
                Toast.makeText(
                    this,
                    getString(R.string.toast_check_internet_connection),
                    Toast.LENGTH_LONG
                ).show()
            }
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "getSettingsConfigAndSetup", e, "")
        }
    }

    override fun onUserEarnedReward(rewardItem: RewardItem) {

    }

    /**
     * When SHOW_PERSONAL_ADS is on, the banner image is loaded with Coil from PERSONAL_ADS_BANNER.
     * The same flag also blocks the second native banner in onResume.
     */
    private fun checkPersonalAds() {
        try {
            if (AppPreferences.ConfigKeys.SHOW_PERSONAL_ADS.getBoolean()) {
                binding!!.ivBannerPersonalAd.visibility = View.VISIBLE
                val imageUrl = AppPreferences.ConfigKeys.PERSONAL_ADS_BANNER.getString()
                binding!!.ivBannerPersonalAd.load(imageUrl)
            } else {
                binding!!.ivBannerPersonalAd.visibility = View.GONE
            }
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "checkPersonalAds", e, "")
        }
    }
    /**
     * Requests a consent info update with under-age tagging off. On success it loads the form only
     * if one is available, and loadConsentForm then shows it only when consent is REQUIRED.
     * Failures go to an empty callback.
     */
    private fun checkGdpr() {
        try {
            val params = ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build()

            consentInformation = UserMessagingPlatform.getConsentInformation(this)
            consentInformation.requestConsentInfoUpdate(
                this,
                params,
                {
                    if (consentInformation.isConsentFormAvailable) {
                        loadConsentForm()
                    }
                },
                { }
            )

        } catch (e: Exception) {
            ErrorLogger.log(logTag, "checkGDPR", e, "")
        }
    }
    /**
     * Finishes the activity when the build tags contain test-keys, checkRooted returns true, or
     * RootStatus.isDetected is set. It then shows a warning toast and logs the device build
     * fields. finish() only schedules the close, so onCreate continues with its remaining steps
     * afterwards.
     */
    private fun checkValidDevice() {
        var isRootAvailable = false
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            isRootAvailable = true
        }
        if (checkRooted() || isRootAvailable || RootStatus.isDetected) {
            finish()
            Toast.makeText(
                applicationContext,
                getString(R.string.toast_root_device_warning),
                Toast.LENGTH_LONG
            ).show()
            // The device fields are joined into one text and sent as a RootDevice analytics event.
            // A failure here is logged and does not affect the finish.
            try {
                val deviceInfo = "DeviceInfo: " + Build.MANUFACTURER +
                        " - " + Build.DEVICE +
                        " - " + Build.MODEL +
                        " - " + Build.BOARD +
                        " - " + Build.BOOTLOADER +
                        " - " + Build.BRAND +
                        " - " + Build.HARDWARE +
                        " - " + Build.HOST +
                        " - " + Build.DISPLAY +
                        " - " + Build.PRODUCT +
                        " -  - " + Build.ID +
                        " - " + Build.TAGS +
                        " - " + Build.TYPE

                val bundle = Bundle()
                bundle.putString("label", "checkValidDevice")
                bundle.putString("detail", deviceInfo)
                FirebaseAnalytics.getInstance(App.appContext)
                    .logEvent("RootDevice", bundle)

            } catch (e: Exception) {
                ErrorLogger.log(logTag, "checkValidDevice", e, "sendLogEvent")
            }

        }
    }
    /**
     * Checks in turn: test-keys in the build tags, then a Superuser.apk under /system/app, then
     * whether the RootCheck command can be started.
     */
    private fun checkRooted(): Boolean {
        val buildTags = Build.TAGS
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true
        }

        var superuserApkExists = false
        try {
            superuserApkExists = File("/system/app/Superuser.apk").exists()
        } catch (ignore: Exception) {
        }
        if (superuserApkExists) {
            return true
        }

        // the device counts as rooted when the su check command can be run
        val process = try {
            // If the command cannot be started, the method returns false.
            Runtime.getRuntime().exec(RootCheck.RootCommand.check_su_binary.command)
        } catch (ignore: Exception) {
            return false
        }
        BufferedWriter(OutputStreamWriter(process.outputStream))
        val reader = BufferedReader(InputStreamReader(process.inputStream))
        val response = ArrayList<String>()
        try {
            // Reads the command output until end of stream and logs each line. A read error is
            // printed and ends the loop.
            while (true) {
                val line = reader.readLine() ?: break
                Log.d(logTag, "--> Line received: $line")
                response.add(line)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        process.destroy()
        Log.d(logTag, "--> Full response was: $response")
        return true
    }
    /**
     * Reuses the exit dialog layout with new texts and its extra image shown. Confirm opens
     * ServerActivity; cancel only dismisses and leaves the connection up.
     */
    private fun showTryOtherServerDialog() {
        try {
            // Custom Alert Dialog
            val dialog = Dialog(this)
            dialog.window?.setDimAmount(0.4f)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val rBinding = DialogBinding.inflateExitDialog(dialog.layoutInflater)

            (rBinding.contentView as TextViewRegular).text = getString(R.string.try_other_server)
            rBinding.btnCancel.text = getString(R.string.text_cancel_connecting_no_continue)
            rBinding.btnConfirm.text = getString(R.string.select_new_server)

            rBinding.btnCancel.setOnClickListener { dialog.dismiss() }

            (rBinding.extraView as ImageView).visibility = View.VISIBLE

            rBinding.btnConfirm.setOnClickListener {
                dialog.dismiss()
                val i = Intent(this, ServerActivity::class.java)
                startActivity(i)
            }

            // set width for dialog
            val width = (resources.displayMetrics.widthPixels * 0.9).toInt()
            dialog.setContentView(rBinding.root)
            val layoutParams = rBinding.llDialogFrame.layoutParams
            layoutParams.width = width
            rBinding.llDialogFrame.layoutParams = layoutParams
            dialog.setCancelable(true)
            dialog.show()
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "showExitDialog", e, "")
        }

    }

    /**
     * Loads native unit 1 into the main screen's native frame, the same frame onResume uses for
     * unit 2, so whichever ad arrives last is shown. The unit id must be set, which the caller
     * checks. A code 3 failure turns BANNER_NATIVE_ACTIVE_1 off.
     */
    private fun loadNativeBannerAd() {
        val builder = AdLoader.Builder(
            this,
            (AppPreferences.ConfigKeys.BANNER_NATIVE_AD_UNIT_1.getString())!!
        )

        // The earlier nativeAdBanner reference is overwritten with the new ad.
        builder.forNativeAd { nativeAd: NativeAd ->
            nativeAdBanner = nativeAd
            val unifiedAdBinding = NativeAdBinding.inflate(layoutInflater)
            populateNativeAdView(nativeAd, unifiedAdBinding)
            binding!!.flNativeAd.removeAllViews()
            binding!!.flNativeAd.addView(unifiedAdBinding.root)
            binding!!.flNativeAd.visibility = View.VISIBLE
        }

        val videoOptions = VideoOptions.Builder()
            .setStartMuted(true)
            .build()

        val adOptions = NativeAdOptions.Builder().setVideoOptions(videoOptions).build()

        builder.withNativeAdOptions(adOptions)

        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                if (adError.code == 3) {
                    AppPreferences.ConfigKeys.BANNER_NATIVE_ACTIVE_1.setBoolean(false)
                }
            }
        }).build()
        adLoader.loadAd(AdManagerAdRequest.Builder().build())

        // log event
        val bundle = Bundle()
        // An analytics event is logged for each load request made from the disconnect dialog.
        bundle.putString("label", "NativeBanner")
        bundle.putString("detail", "")
        FirebaseAnalytics.getInstance(App.appContext)
            .logEvent("NatDisDialogReqloadAd30.0", bundle)
    }
    /**
     * Builds a disconnect dialog whose confirm button is set up only after a delay, or at once
     * when ads do not gate it. Confirm stops the service, resets the UI and opens
     * DisConnectingActivity. Cancel dismisses the dialog and keeps the connection.
     */
    private fun showDisconnectDialog() {
        try {
            // Custom Alert Dialog
            disconnectDialog = Dialog(this)
            val dialog = disconnectDialog
            dialog.window?.setDimAmount(0.4f)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            rDisconnectDialogBinding = DialogBinding.inflateDisconnectDialog(dialog.layoutInflater)

            (rDisconnectDialogBinding.contentView as ProgressBar).visibility = View.VISIBLE

            rDisconnectDialogBinding.btnCancel.setOnClickListener {
                dialog.dismiss()
            }

            rDisconnectDialogBinding.btnConfirm.setOnClickListener {
                dialog.dismiss()
                disconnectV2ray()
                changeUiStateToDisconnected()
                startActivity(Intent(this, DisConnectingActivity::class.java))
            }
            // set width for dialog
            val width = (resources.displayMetrics.widthPixels * 0.9).toInt()
            dialog.setContentView(rDisconnectDialogBinding.root)
            val layoutParams = rDisconnectDialogBinding.llDialogFrame.layoutParams
            layoutParams.width = width
            rDisconnectDialogBinding.llDialogFrame.layoutParams = layoutParams

            // Native Banner (1)
            try {
                if (AppPreferences.ConfigKeys.SHOW_ADMOB_ADS.getBoolean()) {
                    // Banner 1 loads when it is active, its unit is set and ads are loaded through
                    // the VPN. An Iranian user without BANNER_NATIVE1_IN_IRAN is excluded.
                    var showNativeBanner =
                        AppPreferences.ConfigKeys.BANNER_NATIVE_ACTIVE_1.getBoolean() &&
                                !AppPreferences.ConfigKeys.BANNER_NATIVE_AD_UNIT_1.getString()
                                    .isNullOrEmpty() &&
                                AppPreferences.ConfigKeys.LOAD_ADS_BY_VPN.getBoolean()
                    if (showNativeBanner &&
                        AppPreferences.ConfigKeys.IS_IRANIAN_USER.getBoolean() &&
                        !AppPreferences.ConfigKeys.BANNER_NATIVE1_IN_IRAN.getBoolean()
                    ) {
                        showNativeBanner = false
                    }
                    if (showNativeBanner) {
                        loadNativeBannerAd()
                    }

                    // Without ads through the VPN, the confirm button is enabled and the spinner
                    // hidden at once, the same as when SHOW_ADMOB_ADS is off.
                    if (!AppPreferences.ConfigKeys.LOAD_ADS_BY_VPN.getBoolean()) {
                        rDisconnectDialogBinding.btnConfirm.setTextColor(Color.WHITE)
                        rDisconnectDialogBinding.btnConfirm.setBackgroundResource(R.drawable.btn_dis_connect_background)
                        rDisconnectDialogBinding.btnConfirm.isEnabled = true
                        rDisconnectDialogBinding.btnConfirm.isClickable = true
                        (rDisconnectDialogBinding.contentView as ProgressBar).visibility = View.GONE
                    }
                } else {
                    rDisconnectDialogBinding.btnConfirm.setTextColor(Color.WHITE)
                    rDisconnectDialogBinding.btnConfirm.setBackgroundResource(R.drawable.btn_dis_connect_background)
                    rDisconnectDialogBinding.btnConfirm.isEnabled = true
                    rDisconnectDialogBinding.btnConfirm.isClickable = true
                    (rDisconnectDialogBinding.contentView as ProgressBar).visibility = View.GONE
                }
            } catch (e: Exception) {
                ErrorLogger.log(logTag, "showDisconnectDialog", e, "load banner")
            }
            // Back and outside taps do not close this dialog; only its two buttons do.
            dialog.setCancelable(false)
            dialog.show()
            val disconnectDelay = AppPreferences.ConfigKeys.DIS_CONNECT_DELAY.getInt()
            Log.e("DisconnectDelay", "" + disconnectDelay)
            // DIS_CONNECT_DELAY is in seconds; for example, 5 gives a 5000 ms delay. With a value
            // of zero the confirm button is enabled at once.
            if (disconnectDelay >= 0) {
                // enable the disconnect button once the delay has passed
                Handler(Looper.getMainLooper())
                    .postDelayed({
                        // Reads rDisconnectDialogBinding when it fires, so if a newer disconnect
                        // dialog was opened in the meantime, that newer dialog's button is the one
                        // enabled.
                        rDisconnectDialogBinding.btnConfirm.setTextColor(Color.WHITE)
                        rDisconnectDialogBinding.btnConfirm.setBackgroundResource(R.drawable.btn_dis_connect_background)
                        rDisconnectDialogBinding.btnConfirm.isEnabled = true
                        rDisconnectDialogBinding.btnConfirm.isClickable = true
                        (rDisconnectDialogBinding.contentView as ProgressBar).visibility = View.GONE
                    }, (disconnectDelay * 1000).toLong())
            }
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "showDisconnectDialog", e, "")
        }
    }

    /**
     * Records the shown version and the current time before building the dialog, so both are
     * stored even if showing fails. The text comes from UPDATE_TEXT for "fa" and from
     * ENGLISH_UPDATE_TEXT otherwise.
     */
    fun showUpdateDialog(updateInfo: UpdateInfo) {
        try {
            //save showed update dialog
            AppPreferences.ConfigKeys.SHOWED_APP_VERSION_UPDATE.setFloat(updateInfo.release.version)

            //save last update time
            AppPreferences.ConfigKeys.LAST_UPDATE_TIME.setLong(
                System.currentTimeMillis()
            )

            // Custom Alert Dialog
            val dialog = Dialog(this)
            dialog.window?.setDimAmount(0.4f)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val rBinding = DialogBinding.inflateUpdateDialog(dialog.layoutInflater)

            if (App.currentLanguage == "fa") {
                (rBinding.contentView as TextViewRegular).text = AppPreferences.ConfigKeys.UPDATE_TEXT.getString()
            } else {
                (rBinding.contentView as TextViewRegular).text = AppPreferences.ConfigKeys.ENGLISH_UPDATE_TEXT.getString()
            }
            // A forced update hides cancel and confirm and blocks back and outside taps, leaving
            // the extra button as the only control, and that button dismisses the dialog.
            if (updateInfo.release.isForceUpdate) {
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)

                rBinding.btnCancel.visibility = View.GONE
                rBinding.btnConfirm.visibility = View.GONE
            } else {
                dialog.setCancelable(true)
                dialog.setCanceledOnTouchOutside(false)
            }

            rBinding.btnCancel.setOnClickListener { dialog.dismiss() }

            (rBinding.extraView as ButtonRegular).setOnClickListener {
                dialog.dismiss()
            }

            rBinding.btnConfirm.setOnClickListener { dialog.dismiss() }

            // set width for dialog
            val width = (resources.displayMetrics.widthPixels * 0.9).toInt()
            dialog.setContentView(rBinding.root)
            val layoutParams = rBinding.llDialogFrame.layoutParams
            layoutParams.width = width
            rBinding.llDialogFrame.layoutParams = layoutParams
            dialog.show()
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "showUpdateDialog", e, "")
        }
    }

    /**
     * Looks up the system notification service once and caches it in notificationManager.
     */
    private fun getNotificationManager(): NotificationManager? {
        if (notificationManager == null)
            notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return notificationManager
    }

    /**
     * Works on the activity passed as that. On API 26 and above it first creates a high-importance
     * channel, and creating it again with the same id updates the existing one. Below 26 the
     * channel id stays empty, which those versions ignore. The fixed id 121 means repeated calls
     * replace the same notification.
     */
    fun showConnectionLimitNotification(that: MainActivity) {
        try {
            var CHANNEL_ID = ""
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CHANNEL_ID = "GEM_CONNECT_CH_ID"
                val notificationChannel = NotificationChannel(
                    CHANNEL_ID,
                    "GEM VPN Connect again",
                    NotificationManager.IMPORTANCE_HIGH
                )

                notificationChannel.lightColor = Color.DKGRAY
                notificationChannel.importance = NotificationManager.IMPORTANCE_HIGH
                notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE


                that.getNotificationManager()?.createNotificationChannel(notificationChannel)
            }

            val mainActivityIntent = Intent(that, MainActivity::class.java)

            // FLAG_IMMUTABLE is required for PendingIntents from API 31. FLAG_UPDATE_CURRENT
            // refreshes the extras of a matching existing PendingIntent.
            val pendingIntent = PendingIntent.getActivity(
                that,
                0,
                mainActivityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val stopIntent = Intent("com.janavpn.jana2023vpn.action.service")
            stopIntent.`package` = "com.janavpn.jana2023vpn"
            stopIntent.putExtra("key", 4)

            PendingIntent.getBroadcast(
                that,
                that.requestCode,
                stopIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            that.notificationBuilder = NotificationCompat.Builder(
                that,
                CHANNEL_ID
            )

            // Ongoing keeps the notification from being swiped away, auto-cancel removes it when
            // tapped, and only-alert-once limits the sound to the first post under this id.
            that.notificationBuilder!!.setSmallIcon(R.drawable.ic_vpn_notification)
                .setContentTitle(that.getString(R.string.notification_connection_limit_title))
                .setContentText(that.getString(R.string.notification_connection_limit_content))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true)
                .setChannelId(CHANNEL_ID)
                .setShowWhen(false)
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent)

            that.getNotificationManager()
                ?.notify(121, that.notificationBuilder!!.build())
        } catch (e: Exception) {
            ErrorLogger.log(that.logTag, "addNotification", e, "")
        }
    }

    /**
     * Wraps the base context in one configured for App.currentLanguage before the activity
     * resolves any resource, so strings and layouts use that language. It also sets the JVM
     * default locale.
     */
    override fun attachBaseContext(newBase: Context?) {
        val locale = Locale(App.currentLanguage)
        Locale.setDefault(locale)
        // With no configuration available, the plain base context is attached unchanged. A null
        // context from createConfigurationContext falls back the same way.
        val config: Configuration = newBase?.resources?.configuration ?: return super.attachBaseContext(newBase)
        config.setLocale(locale)
        val context: Context? = newBase.createConfigurationContext(config)
        super.attachBaseContext(context ?: return super.attachBaseContext(newBase))
    }
}
