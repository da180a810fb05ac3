/*
 * Drives the home, server-list and drawer flows end to end under Robolectric, using a local HTTP
 * server for the settings document that the home screen fetches on resume. Each serve() starts one
 * server and points SETTINGS_URL at it, so the document served last is the one fetched. @Before
 * serves "{}" so the URL points at a local server from the start, and @After closes the opened
 * activities and stops every server. Tests then check stored ConfigKeys and MMKV values, the
 * latest dialog, started activities and EventBus events.
 */
package com.selrabex.jimbo2023.app

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import bus.EventBus
import bus.PassServerDataEvent
import bus.StopProxyEvent
import com.google.gson.Gson
import com.janavpn.jana2023vpn.R
import com.selrabex.jimbo2023.app.dto.LocationModel
import com.selrabex.jimbo2023.app.ui.home.MainActivity
import com.selrabex.jimbo2023.app.ui.servers.ServerActivity
import com.sun.net.httpserver.HttpServer
import com.tencent.mmkv.MMKV
import homescreen.LegacyMigrationTask
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import prefs.AppPreferences.ConfigKeys
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsMenuTest {

    /**
     * Holds every server a test starts, so that close() can stop them all. Earlier servers keep
     * running until then.
     */
    private val servers = mutableListOf<HttpServer>()
    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun serve(json: String, status: Int = 200) { servers += TestSupport.serveSettings(json, status) }

    private fun doc(config: String = "", update: String = "") =
        """{"config": {$config}, "locations": [{"name": "A", "flagUrl": "", "servers": [{"name": "A1", "address": "127.0.0.1:1"},
           {"name": "A2", "address": "127.0.0.1:2"}]}, {"name": "B", "flagUrl": "", "servers": [{"name": "B1", "address": "127.0.0.1:3"}]}]
           ${if (update.isEmpty()) "" else ""","update": {"release": $update}"""}}"""

    /** The home screen with the given document fetched on resume. */
    private fun home(json: String = doc()): MainActivity {
        // Served before opening, because the fetch on resume reads SETTINGS_URL.
        serve(json)
        val activity = TestSupport.open(MainActivity::class.java)
        // idleUntil returns false on timeout instead of failing, so a fetch that never lands shows
        // up only in later assertions.
        TestSupport.idleUntil { ConfigKeys.LOCATIONS.getString() != null }
        return activity
    }

    @Before
    fun noStraySettings() { serve("{}") }

    @After
    fun close() {
        TestSupport.closeAll()
        servers.forEach { it.stop(0) }
    }

    @Test
    fun settingsFetchStoresKeysAndShowsUpdateOnce() {
        // The document mixes known keys with NO_SUCH_KEY. The assertions below check that the
        // known keys are still stored with their types.
        home(doc(""""IS_IRANIAN_USER_BY_SERVER": true, "USER_CONNECTION_LIMIT": 1800, "ENGLISH_UPDATE_TEXT": "New!", "NO_SUCH_KEY": 1""",
            """{"version": 31.0, "isForceUpdate": false}"""))
        assertTrue(ConfigKeys.IS_IRANIAN_USER_BY_SERVER.getBoolean())
        assertEquals(1800, ConfigKeys.USER_CONNECTION_LIMIT.getInt())
        val locations = Gson().fromJson(ConfigKeys.LOCATIONS.getString(), Array<LocationModel>::class.java)
        assertEquals(listOf("A1", "A2", "B1"), locations.flatMap { l -> l.servers.map { it.name } })
        // The update dialog for version 31.0 without force: it shows ENGLISH_UPDATE_TEXT, keeps
        // the confirm button and can be cancelled.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("New!", dialog.findViewById<TextView>(R.id.dialog_content).text.toString())
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.btn_confirm).visibility)
        assertTrue(shadowOf(dialog).isCancelable)

        // the same update on the next resume is not shown again
        home(doc(""""USER_CONNECTION_LIMIT": 3600""", """{"version": 31.0, "isForceUpdate": false}"""))
        // LOCATIONS is still stored from the first fetch, so home() returns at once. Waiting for
        // 3600 makes sure the second document was applied before the dialog check.
        TestSupport.idleUntil { ConfigKeys.USER_CONNECTION_LIMIT.getInt() == 3600 }
        assertEquals(3600, ConfigKeys.USER_CONNECTION_LIMIT.getInt())
        // assertSame holds only if no newer dialog was made, so the version already shown does not
        // appear again.
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun forcedUpdateCannotBeDismissedAndServerErrorKeepsSettings() {
        // Marks 31 as already shown. The forced update dialog appears anyway, cannot be cancelled,
        // and has both buttons gone.
        ConfigKeys.SHOWED_APP_VERSION_UPDATE.setFloat(31f)
        home(doc(""""UPDATE_TEXT": "x"""", """{"version": 31.0, "isForceUpdate": true}"""))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.btn_cancel).visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.btn_confirm).visibility)

        ShadowLog.clear()
        // With status 500, the wait ends on any log under the tag SettingsConfigTask. After that,
        // UPDATE_TEXT must still hold "x" and no new dialog may appear.
        serve(doc(""""UPDATE_TEXT": "changed""""), 500)
        TestSupport.open(MainActivity::class.java)
        assertTrue(TestSupport.idleUntil { ShadowLog.getLogsForTag("SettingsConfigTask").isNotEmpty() })
        assertEquals("x", ConfigKeys.UPDATE_TEXT.getString())
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }

    private fun serverList(intent: Intent? = null): ListView =
        TestSupport.open(ServerActivity::class.java, intent)
            .findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView

    @Test
    fun serverPickStoresChoiceAndHomeConnects() {
        // No locations have been fetched yet in this test, so the list starts empty.
        assertEquals(0, serverList().adapter.count)
        val activity = home()
        activity.findViewById<View>(R.id.ll_select_server).performClick()
        // Passes on the intent that the select-server click started, as the OS would deliver it.
        val list = serverList(shadowOf(activity).nextStartedActivity)
        // Each server becomes one row, "location · server", in document order.
        assertEquals(listOf("A · A1", "A · A2", "B · B1"), (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })

        ConfigKeys.CONNECTION_STATUS.setBoolean(false)
        val events = mutableListOf<Any>()
        // The subscription on Any records every event posted during the click only, and is
        // disposed right after.
        val subscription = EventBus.listen(Any::class.java).subscribe { events.add(it) }
        shadowOf(list).performItemClick(1)
        subscription.dispose()
        assertEquals("A", Gson().fromJson(ConfigKeys.SELECTED_LOCATION.getString(), LocationModel::class.java).name)
        assertEquals(1, ConfigKeys.SELECTED_LOCATION_SERVER_INDEX.getInt())
        assertEquals("127.0.0.1:2", MMKV.defaultMMKV()!!.decodeString("SELECTED_SERVER"))
        assertEquals(listOf(StopProxyEvent::class.java, PassServerDataEvent::class.java), events.map { it.javaClass })
        assertEquals(1, (events[1] as PassServerDataEvent).serverIndex)
        assertTrue((list.context as ServerActivity).isFinishing)
        assertEquals("Connecting…", TestSupport.status(activity))
    }

    /** Taps the menu row at the given position as a finger would. */
    private fun tapRow(menu: RecyclerView, position: Int) {
        // Throws if no holder is bound at that position. The centre comes from the row's bounds: a
        // row 0 to 800 wide and 100 to 200 high gives x 400, y 150.
        val row = menu.findViewHolderForAdapterPosition(position)!!.itemView
        val x = (row.left + row.right) / 2f
        val y = (row.top + row.bottom) / 2f
        val time = SystemClock.uptimeMillis()
        // Down and up at one point, 50 ms apart, go through the RecyclerView's own touch handling
        // rather than performClick on the row.
        menu.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        menu.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    /** The screen's part: draws the window frame by frame for the given time, so animations run. */
    private fun frames(activity: MainActivity, ms: Long = 1000) {
        val root = activity.window.decorView
        val canvas = Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))
        // Draws ms / 16 frames, each after 16 ms of looper time. 1000 gives 62 frames (992 ms), 16
        // gives one frame, and under 16 gives none.
        repeat((ms / 16).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            // Advancing the clock alone does not finish the drawer animation, so each frame also
            // draws the window.
            root.draw(canvas)
        }
    }

    @Test
    fun drawerMenuRowsOpenTheirPagesAndCloseDrawer() {
        val activity = home(doc(""""POLICY_LINK": "http://127.0.0.1/p", "GOOGLE_PLAY_LINK": "http://127.0.0.1/g""""))
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        activity.findViewById<View>(R.id.iv_menu).performClick()
        // Lets the opening animation settle before isDrawerOpen is checked.
        frames(activity)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))

        val menu = activity.findViewById<RecyclerView>(R.id.rv_menu)
        val started = shadowOf(activity)
        tapRow(menu, 1)
        assertEquals(ServerActivity::class.java.name, started.nextStartedActivity.component!!.className)
        // After 150 ms and one frame, ll_drawer_menu is expected at left 0. A further second of
        // frames must then leave the drawer closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        frames(activity, 16)
        assertEquals(0, activity.findViewById<View>(R.id.ll_drawer_menu).left)
        frames(activity)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))

        // Rows 2 and 4 start view intents, and row 3 starts a chooser around an ACTION_SEND. That
        // text must end with a newline and the GOOGLE_PLAY_LINK value. Row 2's data comes from
        // POLICY_LINK, while row 4 expects a fixed address.
        tapRow(menu, 2)
        assertEquals("http://127.0.0.1/p", started.nextStartedActivity.dataString)
        tapRow(menu, 3)
        val share = started.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("\nhttp://127.0.0.1/g"))
        tapRow(menu, 4)
        assertEquals("http://privacy.example/privacy.html", started.nextStartedActivity.dataString)
    }

    @Test
    fun failedDelayOffersAnotherServer() {
        val activity = home()
        // A broadcast on the app's activity action with key 61 and content "-1". After idling, the
        // latest dialog must show try_other_server, and confirm must close it and open
        // ServerActivity.
        app.sendBroadcast(Intent("com.janavpn.jana2023vpn.action.activity").putExtra("key", 61).putExtra("content", "-1"))
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.try_other_server), dialog.findViewById<TextView>(R.id.dialog_content).text.toString())
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(ServerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun backAsksBeforeExit() {
        val activity = home()
        // The first back press is cancelled and the activity stays. The dialog is read again after
        // the second press, whose confirm finishes the activity.
        activity.onBackPressed()
        var dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.btn_cancel).performClick()
        assertFalse(dialog.isShowing)
        assertFalse(activity.isFinishing)

        activity.onBackPressed()
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun legacyModeMovesIntoMmkvOnce() {
        @Suppress("DEPRECATION")
        val legacy = PreferenceManager.getDefaultSharedPreferences(app)
        // commit() writes at once, so the legacy value exists before home() opens.
        legacy.edit().putString("pref_mode", "Proxy").commit()
        val activity = home()
        val mmkv = MMKV.defaultMMKV()!!
        // Waits for pref_mode to appear in MMKV. The legacy key must also be gone.
        assertTrue(TestSupport.idleUntil { mmkv.decodeString("pref_mode") == "Proxy" })
        assertFalse(legacy.contains("pref_mode"))

        legacy.edit().putString("pref_mode", "VPN").commit()
        // A second run with a new legacy value VPN must leave MMKV at Proxy, so the move happens
        // only once.
        LegacyMigrationTask(activity).execute()
        assertEquals("Proxy", mmkv.decodeString("pref_mode"))
    }
}
