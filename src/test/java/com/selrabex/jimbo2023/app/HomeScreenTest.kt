/*
 * Opens the home and connecting screens under Robolectric and checks what each one shows at once,
 * with no settings fetch awaited. The first test checks the application class, the version suffix,
 * the "not connected" status and the five drawer menu titles in order. The second turns on
 * LOAD_ADS_BY_VPN before opening the connecting screen with an address in its intent, then reads
 * the first status text.
 */
package com.selrabex.jimbo2023.app

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.janavpn.jana2023vpn.R
import com.selrabex.jimbo2023.app.ui.ConnectingActivity
import com.selrabex.jimbo2023.app.ui.home.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import prefs.AppPreferences

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {

    @Test
    fun homeScreenShowsVersionStatusAndMenu() {
        assertTrue(RuntimeEnvironment.getApplication() is App)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Only the ending is checked, so any prefix before "30.0" passes.
        assertTrue(activity.findViewById<TextView>(R.id.tv_version).text.endsWith("30.0"))
        // Lowercased first, so a difference only in capitals still matches.
        assertEquals("not connected", activity.findViewById<TextView>(R.id.tv_connection_status).text.toString().lowercase())
        val menu = activity.findViewById<RecyclerView>(R.id.rv_menu)
        // Until the RecyclerView is measured and laid out it has no child rows, and childCount
        // would be 0. A size of 800 by 1200 gives room for all five rows, so child order matches
        // adapter order.
        menu.measure(0, 0)
        menu.layout(0, 0, 800, 1200)
        val titles = (0 until menu.childCount).map { menu.getChildAt(it).findViewById<TextView>(R.id.tv_menu_item_title).text.toString() }
        assertEquals(listOf("Home", "Servers", "Privacy policy", "Share with friends", "About us"), titles)
    }

    @Test
    fun connectingScreenShowsCheckingConnection() {
        // with ads loaded through the VPN the screen waits for the service's delay test
        AppPreferences.ConfigKeys.LOAD_ADS_BY_VPN.setBoolean(true)
        val intent = Intent(RuntimeEnvironment.getApplication(), ConnectingActivity::class.java).putExtra("Config", "localhost:1")
        val activity = Robolectric.buildActivity(ConnectingActivity::class.java, intent).setup().get()
        // binding!! throws NullPointerException, and so fails the test, if the activity has no
        // binding after setup.
        assertEquals("Checking connection…", activity.binding!!.tvConnectingStatus.text.toString())
    }
}
