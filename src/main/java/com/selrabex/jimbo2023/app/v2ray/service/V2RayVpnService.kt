/*
 * Runs at most one V2Ray core at a time. onStartCommand starts one only while v2rayPoint is null.
 * startV2Ray opens the tun interface, runs the core, registers serviceReceiver and schedules the
 * speed ticker, and stopV2Ray undoes these steps. v2rayPoint also serves as the running flag, so
 * the stop work runs once, even though onRevoke, onDestroy and the notification's disconnect
 * action all call stopV2Ray. Every scheduled task shares one main-thread handler, which lets
 * stopV2Ray clear them all at once.
 */
package com.selrabex.jimbo2023.app.v2ray.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.TrafficStats
import android.net.VpnService
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.Process
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.janavpn.jana2023vpn.R
import com.tencent.mmkv.MMKV
import libv2ray.V2RayPoint
import logging.ErrorLogger
import tools.V2rayUtils
import java.net.InetAddress
import java.util.Locale

/**
 * The VPN service: runs the V2Ray core for MMKV's SELECTED_SERVER (behind a tun interface in
 * pref_mode "VPN"), shows the foreground notification, publishes the speed each second and answers
 * the screens' messages: key 1 → 11 (running), 4 → stop and 41, 6 → delay test and 61.
 */
class V2RayVpnService : VpnService() {

    private val logTag = "V2RayVpnService"
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set only once the core is running, and cleared first thing in stopV2Ray.
     */
    private var v2rayPoint: V2RayPoint? = null
    private var tunInterface: ParcelFileDescriptor? = null
    /**
     * Byte counts at the previous speed sample; each tick reports the difference as one second of
     * traffic.
     */
    private var lastRxBytes = 0L
    private var lastTxBytes = 0L

    private val serviceReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.getIntExtra("key", 0)) {
                1 -> V2rayUtils.sendMsg2UI(this@V2RayVpnService, 11, "")
                4 -> stopV2Ray()
                6 -> {
                    // With no running core there is nothing to test, and no 61 reply is sent.
                    val point = v2rayPoint ?: return
                    // This receiver runs on the main thread, so measureDelay runs on a thread of
                    // its own, and whatever time it takes is spent off the main thread.
                    Thread {
                        V2rayUtils.sendMsg2UI(this@V2RayVpnService, 61, point.measureDelay().toString())
                    }.start()
                }
            }
        }
    }

    private val speedTask = object : Runnable {
        override fun run() {
            val rxBytes = rxBytes()
            val txBytes = txBytes()
            val intent = Intent("janavpnPublishDownloadUploadSpeedIntentFilter")
            intent.`package` = packageName
            // Example: received bytes rising from 1,000,000 to 1,051,200 within one tick give
            // 51,200, shown as "↓ 50.0 KB/s".
            intent.putExtra("downloadSpeedText", "↓ " + speedText(rxBytes - lastRxBytes))
            intent.putExtra("uploadSpeedText", "↑ " + speedText(txBytes - lastTxBytes))
            sendBroadcast(intent)
            lastRxBytes = rxBytes
            lastTxBytes = txBytes
            handler.postDelayed(this, 1000)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A start while a core is already running does nothing. A failed start reports 32 to the
        // screens and stops the service.
        if (v2rayPoint == null && !startV2Ray()) {
            V2rayUtils.sendMsg2UI(this, 32, "")
            stopSelf()
        }
        return START_NOT_STICKY
    }

    private fun startV2Ray(): Boolean {
        try {
            val storage = MMKV.defaultMMKV()
            val server = storage?.decodeString("SELECTED_SERVER")
            if (server.isNullOrEmpty()) return false
            // A missing pref_mode counts as VPN; any other mode runs the core without a tun
            // interface.
            if ((storage?.decodeString("pref_mode") ?: "VPN") == "VPN") {
                tunInterface = Builder()
                    .setSession(getString(R.string.app_name))
                    .setMtu(1500)
                    .addAddress(InetAddress.getByName("10.1.10.1"), 30)
                    .addRoute(InetAddress.getByName("0.0.0.0"), 0)
                    .establish() ?: return false
            }
            val point = V2RayPoint(server)
            // If runLoop throws, control goes to the catch with v2rayPoint still null, so a later
            // start can try again.
            point.runLoop()
            v2rayPoint = point
            // showNotification calls startForeground, which a service launched through
            // startForegroundService has to do soon after it starts.
            showNotification()
            // Not exported, so only broadcasts from this app, such as the notification's
            // disconnect action, reach this receiver.
            ContextCompat.registerReceiver(
                this,
                serviceReceiver,
                IntentFilter("com.janavpn.jana2023vpn.action.service"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            V2rayUtils.sendMsg2UI(this, 31, "")
            val started = Intent("janavpnStartV2rayServiceAndShowNotificationIntentFilter")
            started.`package` = packageName
            sendBroadcast(started)
            // Taking the baseline here makes the first tick report one second of traffic rather
            // than everything counted before the start.
            lastRxBytes = rxBytes()
            lastTxBytes = txBytes()
            handler.postDelayed(speedTask, 1000)
            // Runs once, five seconds after the start. It is queued on the same handler, so a stop
            // before then cancels it.
            handler.postDelayed({
                val check = Intent("janavpncheckConnectActivitySeenIntentFilter")
                check.`package` = packageName
                sendBroadcast(check)
            }, 5000)
            return true
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "startV2Ray", e, "")
            return false
        }
    }

    private fun showNotification() {
        val channelId = "VPN_SERVICE_CH_ID"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
            )
        }
        val stopIntent = Intent("com.janavpn.jana2023vpn.action.service")
        stopIntent.`package` = packageName
        stopIntent.putExtra("key", 4)
        // Request code 1 with FLAG_UPDATE_CURRENT reuses a single PendingIntent. Newer Android
        // versions require an explicit mutability flag, here FLAG_IMMUTABLE.
        val stopPendingIntent = PendingIntent.getBroadcast(
            this,
            1,
            stopIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_vpn_notification)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.connected))
            .setOngoing(true)
            .addAction(0, getString(R.string.notification_action_disconnect), stopPendingIntent)
            .build()
        startForeground(NOTIFICATION_ID, notification)
    }

    private fun stopV2Ray() {
        // Clearing v2rayPoint first makes any later call return here, for example onDestroy after
        // onRevoke.
        val point = v2rayPoint ?: return
        v2rayPoint = null
        // Removes the speed ticker and the pending five-second check together.
        handler.removeCallbacksAndMessages(null)
        unregisterReceiver(serviceReceiver)
        point.stopLoop()
        tunInterface?.close()
        tunInterface = null
        @Suppress("DEPRECATION")
        stopForeground(true)
        // MainViewModel maps 41 to isRunning false.
        V2rayUtils.sendMsg2UI(this, 41, "")
        stopSelf()
    }

    override fun onRevoke() {
        stopV2Ray()
    }

    override fun onDestroy() {
        stopV2Ray()
        super.onDestroy()
    }

    /** The app's received and sent bytes; 0 where the device does not count them. */
    private fun rxBytes(): Long = TrafficStats.getUidRxBytes(Process.myUid()).coerceAtLeast(0)

    private fun txBytes(): Long = TrafficStats.getUidTxBytes(Process.myUid()).coerceAtLeast(0)

    private fun speedText(bytesPerSecond: Long): String =
        String.format(Locale.US, "%.1f KB/s", bytesPerSecond / 1024.0)

    companion object {
        private const val NOTIFICATION_ID = 1
    }
}
