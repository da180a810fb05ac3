/*
 * Robolectric tests of connecting and disconnecting, the connection timer, speed display, network
 * loss and boot handling. Tests drive real screens through TestSupport and read the messages the
 * service sends on action.activity with an int "key": 61 carries a delay result in milliseconds as
 * text, with "-1" for a failure, and 41 shows up after a disconnect. ShadowUidTraffic sets the
 * traffic counters that the speed display reads.
 */
package com.selrabex.jimbo2023.app

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.TrafficStats
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import bus.EventBus
import bus.PassServerDataEvent
import com.google.gson.Gson
import com.janavpn.jana2023vpn.R
import com.selrabex.jimbo2023.app.dto.LocationModel
import com.selrabex.jimbo2023.app.services.ConnectionTimerService
import com.selrabex.jimbo2023.app.ui.ConnectingActivity
import com.selrabex.jimbo2023.app.ui.DisConnectingActivity
import com.selrabex.jimbo2023.app.ui.home.MainActivity
import com.selrabex.jimbo2023.app.v2ray.service.V2RayVpnService
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowVpnService
import prefs.AppPreferences
import java.net.ServerSocket
import java.time.Duration

/**
 * ShadowUidTraffic replaces TrafficStats' per-uid counters for every test in this class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowTunBuilder::class, ShadowUidTraffic::class])
class ConnectionTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var server: ServerSocket

    @Before
    fun grantVpn() {
        ShadowVpnService.setPrepareResult(null)
        server = TestSupport.openServer()
    }

    @After
    fun close() {
        TestSupport.closeAll()
        server.close()
    }

    /**
     * Returns the messages with the given key; messages without a "key" extra read as 0 and are
     * left out.
     */
    private fun activityMessages(key: Int) =
        TestSupport.broadcasts("com.janavpn.jana2023vpn.action.activity").filter { it.getIntExtra("key", 0) == key }

    private fun location() = LocationModel("Local", "", listOf(LocationModel.Server("S1", "127.0.0.1:${server.localPort}")))

    /** Picks the local server as ServerActivity does and plays the OS until the VPN is up. */
    private fun connect(): Pair<MainActivity, V2RayVpnService> {
        // The server is stored before the home screen opens, then the pick event starts the VPN
        // service, and one second of looper time brings the connection up.
        MMKV.defaultMMKV()!!.encode("SELECTED_SERVER", "127.0.0.1:${server.localPort}")
        val activity = TestSupport.open(MainActivity::class.java)
        EventBus.publish(PassServerDataEvent(location(), 0))
        val service = TestSupport.startNextService() as V2RayVpnService
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return activity to service
    }

    /** Opens the home screen as after a restart while connected. */
    private fun openConnected(): MainActivity {
        // false means connected, and a stored location lets the home screen restore the connected
        // state without starting a connection.
        AppPreferences.ConfigKeys.CONNECTION_STATUS.setBoolean(false)
        AppPreferences.ConfigKeys.SELECTED_LOCATION.setString(Gson().toJson(location()))
        return TestSupport.open(MainActivity::class.java)
    }

    @Test
    fun serverPickStartsVpnAndShowsConnectedWithDelayTest() {
        val (activity, _) = connect()
        assertEquals("Connected", TestSupport.status(activity))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_timer).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layout_speed).visibility)
        assertTrue(TestSupport.idleUntil { activityMessages(61).isNotEmpty() })
        val delay = activityMessages(61).first().getStringExtra("content")!!.toLong()
        // The delay must be a real measurement between 0 and 5999 ms, not the "-1" failure value.
        assertTrue("delay $delay", delay in 0..5999)
    }

    @Test
    fun powerButtonWithoutServerStaysConnectingAndStartsNothing() {
        val activity = TestSupport.open(MainActivity::class.java)
        activity.findViewById<Button>(R.id.btn_power).performClick()
        ShadowLooper.idleMainLooper()
        // With no stored server, the status stays "Connecting…" and no service is started.
        assertEquals("Connecting…", TestSupport.status(activity))
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun connectingScreenWithoutConnectAdShowsConnectedAndContinueKeepsVpn() {
        // A connect delay of 5. The last line then runs the looper 6 seconds, past that delay,
        // after the screen has closed.
        AppPreferences.ConfigKeys.CONNECT_DELAY.setInt(5)
        val intent = Intent(app, ConnectingActivity::class.java).putExtra("Config", "127.0.0.1:${server.localPort}")
        val connecting = TestSupport.open(ConnectingActivity::class.java, intent)
        assertEquals("Connection established", connecting.binding!!.tvConnectingStatus.text.toString())
        connecting.binding!!.btnContinue.performClick()
        TestSupport.closeAll()
        // Continue keeps the VPN: closing the screen sends no stop broadcast.
        assertTrue(TestSupport.broadcasts("janavpnStopV2rayServiceAndDisconnectIntentFilter").isEmpty())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)) // the connect delay ends after the screen closed
    }

    @Test
    fun goodDelayEndsConnectingScreenAndHomeTurnsConnected() {
        AppPreferences.ConfigKeys.LOAD_ADS_BY_VPN.setBoolean(true)
        val home = openConnected()
        val intent = Intent(app, ConnectingActivity::class.java).putExtra("Config", "127.0.0.1:${server.localPort}")
        val connecting = TestSupport.open(ConnectingActivity::class.java, intent)
        val top = ActivityManager.RunningTaskInfo()
        top.topActivity = ComponentName(app, ConnectingActivity::class.java)
        shadowOf(app.getSystemService(ActivityManager::class.java)).setTasks(listOf(top))
        // The status text is cleared, so the "Connected" checked later must come from the
        // broadcast below.
        home.findViewById<TextView>(R.id.tv_connection_status).text = ""
        // A message with key 61 and a delay of 120 ms, sent as the service would send it.
        app.sendBroadcast(Intent("com.janavpn.jana2023vpn.action.activity").putExtra("key", 61).putExtra("content", "120"))
        TestSupport.idleUntil { connecting.isFinishing }
        assertTrue(connecting.isFinishing)
        assertEquals("Connected", TestSupport.status(home))
    }

    @Test
    fun failedDelayShowsCannotConnectAndStops() {
        AppPreferences.ConfigKeys.LOAD_ADS_BY_VPN.setBoolean(true)
        val intent = Intent(app, ConnectingActivity::class.java).putExtra("Config", "127.0.0.1:${server.localPort}")
        val connecting = TestSupport.open(ConnectingActivity::class.java, intent)
        // "-1" marks a failed delay test; the screen shows it, turns the button into a red "Select
        // a new server", and sends a stop broadcast.
        app.sendBroadcast(Intent("com.janavpn.jana2023vpn.action.activity").putExtra("key", 61).putExtra("content", "-1"))
        TestSupport.idleUntil { connecting.cannotConnect }
        val button = connecting.binding!!.btnContinue
        assertEquals("Select a new server", button.text.toString())
        assertEquals(Color.RED, button.currentTextColor)
        assertTrue(connecting.binding!!.tvConnectionDelay.text.contains("-1"))
        assertTrue(TestSupport.broadcasts("janavpnStopV2rayServiceAndDisconnectIntentFilter").isNotEmpty())
    }

    @Test
    fun disconnectDialogStopsServiceAndOpensDisconnectingScreen() {
        val (activity, _) = connect()
        activity.findViewById<View>(R.id.iv_connection_state).performClick()
        val confirm = ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_confirm)
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        // Waits for the service's key-41 message after the confirm click.
        TestSupport.idleUntil { activityMessages(41).isNotEmpty() }
        assertTrue(activityMessages(41).isNotEmpty())
        assertEquals("Not connected", TestSupport.status(activity))
        // The disconnect also stops the timer service.
        assertEquals(ConnectionTimerService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(DisConnectingActivity::class.java.name, next.component!!.className)

        // Opening the disconnecting screen sends one more stop broadcast of its own. The screen
        // stays open until 2 seconds of looper time have passed.
        val stopsBefore = TestSupport.broadcasts("janavpnStopV2rayServiceAndDisconnectIntentFilter").size
        val disconnecting = TestSupport.open(DisConnectingActivity::class.java, next)
        assertEquals(stopsBefore + 1, TestSupport.broadcasts("janavpnStopV2rayServiceAndDisconnectIntentFilter").size)
        assertFalse(disconnecting.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(disconnecting.isFinishing)
    }

    @Test
    fun timerTickShowsTime() {
        // 3724 s is 1 h 2 min 4 s; one tick later the timer shows 01:02:05. The 7200 limit keeps
        // the timer below the point where it disconnects.
        AppPreferences.ConfigKeys.CONNECTION_TIMER.setInt(3724)
        AppPreferences.ConfigKeys.USER_CONNECTION_LIMIT.setInt(7200)
        val activity = openConnected()
        TestSupport.startNextService()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("01:02:05", activity.findViewById<TextView>(R.id.tv_timer).text.toString())
    }

    @Test
    fun tickPastDefaultLimitDisconnectsAndNotifies() {
        // USER_CONNECTION_LIMIT is left unset, and one tick from 1800 is enough to disconnect.
        // Notification 121 only appears 1.5 seconds later.
        AppPreferences.ConfigKeys.CONNECTION_TIMER.setInt(1800)
        val activity = openConnected()
        TestSupport.startNextService()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("Not connected", TestSupport.status(activity))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertNull(notifications.getNotification(121))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertNotNull(notifications.getNotification(121))
    }

    @Test
    fun speedBroadcastSetsSpeedTexts() {
        // The counters are static and keep their values from earlier tests, so they are zeroed
        // before connecting.
        ShadowUidTraffic.rxBytes = 0
        ShadowUidTraffic.txBytes = 0
        val (activity, _) = connect()
        // In the next one-second tick, 1229 / 1024 ≈ 1.20 shows as 1.2KB/s and 307 / 1024 ≈ 0.30
        // shows as 0.3KB/s.
        ShadowUidTraffic.rxBytes = 1229
        ShadowUidTraffic.txBytes = 307
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("1.2KB/s", activity.findViewById<TextView>(R.id.tv_download_speed).text.toString())
        assertEquals("0.3KB/s", activity.findViewById<TextView>(R.id.tv_upload_speed).text.toString())
    }

    @Test
    fun networkLossShowsSnackbarAndDisconnects() {
        val activity = openConnected()
        assertEquals("Connected", TestSupport.status(activity))
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // The current network is kept so it can be restored after the loss.
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // With no active network, NetworkMonitor reports false on the broadcast below; the screen
        // shows a snackbar and drops to "Not connected".
        connectivity.setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        ShadowLooper.idleMainLooper()
        val snackText = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals("Please check your internet connection", snackText.text.toString())
        assertEquals("Not connected", TestSupport.status(activity))

        connectivity.setActiveNetworkInfo(network)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Once the network is back, the snackbar is gone within a second.
        assertNull(activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text))
    }

    @Test
    fun bootMarksNotConnectedAndOtherActionsLeaveIt() {
        AppPreferences.ConfigKeys.CONNECTION_STATUS.setBoolean(false)
        // MyBroadcastReceiver is called directly with an unrelated action, which must leave the
        // stored status as it was.
        MyBroadcastReceiver().onReceive(app, Intent("android.intent.action.ANOTHER"))
        assertFalse(AppPreferences.ConfigKeys.CONNECTION_STATUS.getBoolean())
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        ShadowLooper.idleMainLooper()
        // Only the boot broadcast sets the status back to true, meaning not connected.
        assertTrue(AppPreferences.ConfigKeys.CONNECTION_STATUS.getBoolean())
    }
}

/** The OS's traffic counters of the app's uid. */
@Implements(TrafficStats::class)
class ShadowUidTraffic {
    /**
     * Static counters shared by all tests in the process; both getters ignore the uid they are
     * given.
     */
    companion object {
        var rxBytes = 0L
        var txBytes = 0L

        @JvmStatic
        @Implementation
        fun getUidRxBytes(uid: Int): Long = rxBytes

        @JvmStatic
        @Implementation
        fun getUidTxBytes(uid: Int): Long = txBytes
    }
}
