package com.selrabex.jimbo2023.app

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.net.VpnService
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.widget.TextView
import com.janavpn.jana2023vpn.R
import com.sun.net.httpserver.HttpServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import prefs.AppPreferences
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket

/** The test's part of the OS and the network, shared by the app's tests. */
object TestSupport {

    private val opened = mutableListOf<ActivityController<*>>()

    /** Opens an activity as the OS would (created, started, resumed); closeAll() ends it. */
    fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(type, intent).setup()
        opened.add(controller)
        return controller.get()
    }

    /** Destroys the opened activities, so that no listener outlives its test. */
    fun closeAll() {
        opened.forEach { it.close() }
        opened.clear()
    }

    /** The home screen's connection status text. */
    fun status(home: Activity): String = home.findViewById<TextView>(R.id.tv_connection_status).text.toString()

    /** Runs the main looper until the condition holds, letting background threads finish. */
    fun idleUntil(timeoutMs: Long = 5000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(10)
        }
    }

    /** Serves the document at SETTINGS_URL on localhost, with the given HTTP status. */
    fun serveSettings(json: String, status: Int = 200): HttpServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/settings.json") { exchange ->
            val body = json.toByteArray()
            exchange.sendResponseHeaders(status, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        AppPreferences.ConfigKeys.SETTINGS_URL.setString("http://127.0.0.1:${server.address.port}/settings.json")
        return server
    }

    /** A TCP server on localhost for the VPN's server address ("127.0.0.1:port"). */
    fun openServer(): ServerSocket = ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"))

    /** Starts, as the OS would, the next service the app asked to start; null when there is none. */
    fun startNextService(): Service? {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService ?: return null
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Service>
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get()
    }

    /** The broadcasts sent so far with the given action. */
    fun broadcasts(action: String): List<Intent> =
        shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.filter { it.action == action }
}

/** The host's tun device: establish() hands back a descriptor, as on a device that grants the VPN. */
@Implements(VpnService.Builder::class)
class ShadowTunBuilder {
    @Implementation
    fun establish(): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE)
}
