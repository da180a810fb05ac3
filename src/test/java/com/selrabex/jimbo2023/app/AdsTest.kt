/*
 * Robolectric tests of the ad flows around connecting, disconnecting, the home screen and app
 * start. Each test sets ConfigKeys flags and ad unit ids, then opens screens through TestSupport;
 * a local socket's address is used as the VPN server. Results are read from FirebaseAnalytics log
 * lines, ad headlines and screen state. An ad unit of " " makes the load fail with code 3, which
 * the tests use as the no-fill case.
 */
package com.selrabex.jimbo2023.app

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.startup.InitializationProvider
import bus.EventBus
import bus.PassServerDataEvent
import com.google.android.ump.ConsentInformation.ConsentStatus
import com.google.android.ump.UserMessagingPlatform
import com.google.gson.Gson
import com.janavpn.jana2023vpn.R
import com.selrabex.jimbo2023.app.dto.LocationModel
import com.selrabex.jimbo2023.app.ui.ConnectingActivity
import com.selrabex.jimbo2023.app.ui.DisConnectingActivity
import com.selrabex.jimbo2023.app.ui.home.MainActivity
import com.selrabex.jimbo2023.app.v2ray.service.V2RayVpnService
import com.sun.net.httpserver.HttpServer
import com.tencent.mmkv.MMKV
import consent.ConsentManager
import mytarget.MyTargetConsent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowVpnService
import prefs.AppPreferences.ConfigKeys as K
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/**
 * Robolectric runs the app's activities and services on the JVM, with ShadowTunBuilder installed
 * for every test in this class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowTunBuilder::class])
class AdsTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var server: ServerSocket
    /**
     * Read on each call, because server is replaced before every test.
     */
    private val address get() = "127.0.0.1:${server.localPort}"

    @Before
    fun setUp() {
        // A null prepare result means VpnService.prepare reports the VPN as already allowed, so no
        // permission screen interrupts the flow.
        ShadowVpnService.setPrepareResult(null)
        server = TestSupport.openServer()
        // The settings fetch in SettingsConfigTask then throws and is only logged, so the settings
        // set by each test stay as they are.
        K.SETTINGS_URL.setString("http://127.0.0.1:1/settings.json") // no settings server answers
        // Ads are on by default in each test; the home native banner case below turns this off,
        // because that banner is requested only then.
        K.SHOW_ADMOB_ADS.setBoolean(true)
    }

    @After
    fun close() {
        // Screens are closed before the socket, so nothing still connecting sees a closed server
        // first.
        TestSupport.closeAll()
        server.close()
    }

    /**
     * One location holding a single server, S1, at the local socket; pickServer selects it by
     * index 0.
     */
    private fun location() = LocationModel("Local", "", listOf(LocationModel.Server("S1", address)))

    /**
     * Returns null when the frame holds no ad view with a headline, which the personal banner test
     * relies on.
     */
    private fun headline(frame: View) = frame.findViewById<TextView>(R.id.tv_ad_headline)?.text?.toString()

    /**
     * FirebaseAnalytics logs each event as "logEvent <name> ...". The space after the name keeps,
     * for example, "AppOpenAdLoaded30.0" from matching a longer event name.
     */
    private fun events(name: String) =
        ShadowLog.getLogsForTag("FirebaseAnalytics").filter { it.msg.startsWith("logEvent $name ") }

    /**
     * Advances the main looper's clock by ms, running every posted task that falls due in that
     * time.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The user picks the local server on the server list. */
    private fun pickServer(): MainActivity {
        // The stored server must be in MMKV before the home screen opens, because the connect path
        // reads SELECTED_SERVER.
        MMKV.defaultMMKV()!!.encode("SELECTED_SERVER", address)
        val home = TestSupport.open(MainActivity::class.java)
        // Sends the same event the server list sends: the location and the index of the chosen
        // server.
        EventBus.publish(PassServerDataEvent(location(), 0))
        return home
    }

    private fun nextConnecting(home: MainActivity): Intent {
        // nextStartedActivity removes the entry it returns, so each call checks the next launch in
        // order.
        val next = shadowOf(home).nextStartedActivity
        assertEquals(ConnectingActivity::class.java.name, next.component!!.className)
        assertEquals(address, next.getStringExtra("Config"))
        return next
    }

    @Test
    fun connectAdBeforeVpnIsShownThenVpnStartsAndHomeConnects() {
        K.REW_INT_CON_ACTIVE.setBoolean(true)
        K.REWARD_INTERSTITIAL_CONNECT_AD_UNIT.setString("rew-con")
        val home = pickServer()
        val next = nextConnecting(home)
        assertNull(shadowOf(app).nextStartedService) // the VPN waits for the ad

        val connecting = TestSupport.open(ConnectingActivity::class.java, next)
        ShadowLooper.idleMainLooper()
        // Exactly one connect broadcast must be sent once the connecting screen has run its posted
        // work.
        assertEquals(1, TestSupport.broadcasts("janavpnconnectV2rayBroadCastIntentFilter").size)
        assertTrue(TestSupport.startNextService() is V2RayVpnService)
        // One second lets the service's start and the status updates settle before the texts are
        // checked.
        idleFor(1000)
        assertEquals("Connection established", connecting.binding!!.tvConnectingStatus.text.toString())
        assertEquals("Connected", TestSupport.status(home))
    }

    @Test
    fun powerButtonWithConnectAdOpensConnectingScreenForStoredServer() {
        K.INT_CON_ACTIVE.setBoolean(true)
        K.INTERSTITIAL_CONNECT_AD_UNIT.setString("int-con")
        MMKV.defaultMMKV()!!.encode("SELECTED_SERVER", address)
        val home = TestSupport.open(MainActivity::class.java)
        home.findViewById<View>(R.id.btn_power).performClick()
        nextConnecting(home)
    }

    @Test
    fun connectAdThroughVpnLoadsAfterDelayTestAndHomeConnects() {
        // With LOAD_ADS_BY_VPN, the VPN service starts before the connecting screen, unlike the
        // ad-first flow in the first test.
        K.LOAD_ADS_BY_VPN.setBoolean(true)
        K.INT_CON_ACTIVE.setBoolean(true)
        K.INTERSTITIAL_CONNECT_AD_UNIT.setString("int-con")
        val home = pickServer()
        assertTrue(TestSupport.startNextService() is V2RayVpnService)
        ShadowLooper.idleMainLooper()
        val next = nextConnecting(home)
        assertEquals("Connecting…", TestSupport.status(home))

        // Makes ActivityManager report ConnectingActivity as the top activity while the screen
        // waits for its result.
        val top = ActivityManager.RunningTaskInfo()
        top.topActivity = ComponentName(app, ConnectingActivity::class.java)
        shadowOf(app.getSystemService(ActivityManager::class.java)).setTasks(listOf(top))
        val connecting = TestSupport.open(ConnectingActivity::class.java, next)
        // The screen must finish by itself once the VPN path is ready; idleUntil keeps running the
        // looper until then or until it gives up.
        assertTrue(TestSupport.idleUntil { connecting.isFinishing })
        assertEquals("Connected", TestSupport.status(home))
    }

    @Test
    fun nativeBannersShowHeadlineAndNoFillSwitchesTheirFlagOff() {
        // connecting screen (banner 3)
        K.BANNER_NATIVE_ACTIVE_3.setBoolean(true)
        K.BANNER_NATIVE_AD_UNIT_3.setString("nat-3")
        val connecting = TestSupport.open(ConnectingActivity::class.java)
        assertEquals("nat-3", headline(connecting.binding!!.flNativeAd))
        // A blank unit fails to load; the next line checks that the failure is logged once with
        // code 3.
        K.BANNER_NATIVE_AD_UNIT_3.setString(" ")
        TestSupport.open(ConnectingActivity::class.java)
        // the connecting screen's listener only logs the failure (its flag stays as set)
        assertTrue(events("NatConAdFailedToLoad30.0").single().msg.contains("code: 3"))

        // home screen (banner 2), requested only with SHOW_ADMOB_ADS off, also on a later resume
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The first creation runs with SHOW_ADMOB_ADS on, so the home native frame stays hidden.
        val frame = controller.get().findViewById<View>(R.id.fl_native_ad)
        assertEquals(View.GONE, frame.visibility)
        K.SHOW_ADMOB_ADS.setBoolean(false)
        K.BANNER_NATIVE_ACTIVE_2.setBoolean(true)
        K.BANNER_NATIVE_AD_UNIT_2.setString("nat-2")
        // pause().resume() makes the screen reread the changed settings on resume, without being
        // created again.
        controller.pause().resume()
        assertEquals("nat-2", headline(frame))
        assertEquals(View.VISIBLE, frame.visibility)
        controller.close()
        K.BANNER_NATIVE_AD_UNIT_2.setString(" ")
        TestSupport.open(MainActivity::class.java)
        // On the home screen, a failed load switches its banner flag off in the settings, unlike
        // on the connecting screen.
        assertFalse(K.BANNER_NATIVE_ACTIVE_2.getBoolean())

        // disconnect dialog (banner 1), with ads loaded through the VPN, shown in the home frame
        K.SHOW_ADMOB_ADS.setBoolean(true)
        K.LOAD_ADS_BY_VPN.setBoolean(true)
        K.BANNER_NATIVE_ACTIVE_1.setBoolean(true)
        K.BANNER_NATIVE_AD_UNIT_1.setString("nat-1")
        // false means connected, so the state icon opens the disconnect dialog rather than
        // starting a connection.
        K.CONNECTION_STATUS.setBoolean(false)
        K.SELECTED_LOCATION.setString(Gson().toJson(location()))
        val home = TestSupport.open(MainActivity::class.java)
        home.findViewById<View>(R.id.iv_connection_state).performClick()
        assertEquals("nat-1", headline(home.findViewById(R.id.fl_native_ad)))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.fl_native_ad).visibility)
        ShadowLooper.idleMainLooper() // no disconnect delay: the confirm button is enabled at once
        assertTrue(ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_confirm).isEnabled)
        K.BANNER_NATIVE_AD_UNIT_1.setString(" ")
        home.findViewById<View>(R.id.iv_connection_state).performClick()
        assertFalse(K.BANNER_NATIVE_ACTIVE_1.getBoolean())
    }

    @Test
    fun disconnectAdIsLoadedWithConsentShownAndClosesTheScreen() {
        // Both consents are cleared first, so the checks below prove that the disconnecting screen
        // set them.
        MyTargetConsent.userConsent = null
        ConsentManager.consent = null
        K.REW_INT_DIS_ACTIVE.setBoolean(true)
        K.REWARD_INTERSTITIAL_DIS_CONNECT_AD_UNIT.setString("rew-dis")
        val screen = TestSupport.open(DisConnectingActivity::class.java)
        idleFor(2000)
        assertEquals(true, MyTargetConsent.userConsent)
        assertNotNull(ConsentManager.consent)
        // Each stage of the ad must be logged exactly once; the name is passed as the assertion
        // message, so a failure names the missing stage.
        for (name in listOf("Loaded", "ShowedFullScreenContent", "Impression", "DismissedFullScreenContent")) {
            assertEquals(name, 1, events("RewIntDisAd${name}30.0").size)
        }
        assertTrue(screen.isFinishing)

        // no fill: the failure is logged and the screen still closes
        K.REWARD_INTERSTITIAL_DIS_CONNECT_AD_UNIT.setString(" ")
        val second = TestSupport.open(DisConnectingActivity::class.java)
        idleFor(2000)
        assertTrue(events("RewIntDisAdFailedToLoad30.0").single().msg.contains("code: 3"))
        assertTrue(second.isFinishing)
    }

    @Test
    fun appOpenAdLoadsThenShowsWhenAppReturnsToForeground() {
        K.APP_OPEN_ACTIVE.setBoolean(true)
        K.APP_OPEN_AD_UNIT.setString("app-open")
        // Runs the androidx.startup initializers before App.onCreate is called again with the ad
        // settings above.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val app = app as App
        app.onCreate() // process restart with these settings
        TestSupport.open(MainActivity::class.java)
        assertEquals(1, events("AppOpenAdLoaded30.0").size)
        assertTrue(events("AppOpenAdShowedFullScreenContent30.0").isEmpty())

        TestSupport.closeAll()
        idleFor(1000) // the process goes to the background
        val home = TestSupport.open(MainActivity::class.java)
        assertEquals(1, events("AppOpenAdShowedFullScreenContent30.0").size)
        assertEquals(1, events("AppOpenAdDismissedFullScreenContent30.0").size)

        // Counts how often the completion callback runs: once for a shown ad, and not at all while
        // IS_FIRST_TIME_LAUNCH is set.
        val calls = AtomicInteger()
        val callback = object : App.AdCompletionCallback {
            override fun onComplete() { calls.incrementAndGet() }
        }
        app.showAppOpenAd(home, callback)
        assertEquals(1, calls.get())
        assertEquals(2, events("AppOpenAdShowedFullScreenContent30.0").size)

        // With the first-launch flag set, neither the direct call nor a later return from the
        // background shows an ad, so both counts stay where they were.
        K.IS_FIRST_TIME_LAUNCH.setBoolean(true)
        app.showAppOpenAd(home, callback)
        TestSupport.closeAll()
        idleFor(1000)
        TestSupport.open(MainActivity::class.java)
        assertEquals(1, calls.get())
        assertEquals(2, events("AppOpenAdShowedFullScreenContent30.0").size)
    }

    @Test
    fun gdprConsentFormIsShownOnlyWhenActive() {
        // The consent state is shared by the whole app, so the second open sees what the first one
        // left: REQUIRED while GDPR is off, and OBTAINED once it is on.
        val consent = UserMessagingPlatform.getConsentInformation(app)
        TestSupport.open(MainActivity::class.java)
        assertEquals(ConsentStatus.REQUIRED, consent.consentStatus)
        K.IS_GDPR_ACTIVE.setBoolean(true)
        TestSupport.open(MainActivity::class.java)
        assertEquals(ConsentStatus.OBTAINED, consent.consentStatus)
    }

    @Test
    fun personalBannerIsLoadedInsteadOfHomeNativeBanner() {
        val hits = AtomicInteger()
        // Port 0 picks a free port. The handler counts requests and answers 404 with no body
        // (length -1), so the test checks only that the image was requested.
        val images = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        images.createContext("/banner.png") { exchange ->
            hits.incrementAndGet()
            exchange.sendResponseHeaders(404, -1)
            exchange.close()
        }
        images.start()
        try {
            K.SHOW_ADMOB_ADS.setBoolean(false)
            K.BANNER_NATIVE_ACTIVE_2.setBoolean(true)
            K.BANNER_NATIVE_AD_UNIT_2.setString("nat-2")
            K.SHOW_PERSONAL_ADS.setBoolean(true)
            K.PERSONAL_ADS_BANNER.setString("http://127.0.0.1:${images.address.port}/banner.png")
            val home = TestSupport.open(MainActivity::class.java)
            assertEquals(View.VISIBLE, home.findViewById<View>(R.id.iv_banner_personal_ad).visibility)
            // The image request runs off the main thread, so the test waits for the hit counter
            // rather than for a fixed time.
            assertTrue(TestSupport.idleUntil { hits.get() > 0 })
            assertNull(headline(home.findViewById(R.id.fl_native_ad)))
            // No home native request may be logged while the personal banner takes its place.
            assertTrue(events("NatMainReqloadAd30.0").isEmpty())
        } finally {
            // Stopped in finally, so a failed assertion does not leave the port bound for later
            // tests.
            images.stop(0)
        }
    }
}
