/*
 * Keeps a connection clock on the main thread. onStartCommand sets the count to the seconds passed
 * in the intent and schedules tick. Each tick adds one, saves the value and broadcasts it, then
 * posts itself again one second later, until onDestroy removes it.
 */
package com.selrabex.jimbo2023.app.services

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import prefs.AppPreferences

/**
 * Counts the connection time up each second from the seconds given at start, stores the count in
 * CONNECTION_TIMER and broadcasts it; it stops with stopService.
 */
class ConnectionTimerService : Service() {

    private val handler = Handler(Looper.getMainLooper())
    private var seconds = 0

    private val tick = object : Runnable {
        override fun run() {
            seconds++
            AppPreferences.ConfigKeys.CONNECTION_TIMER.setInt(seconds)
            val intent = Intent("com.janavpn.jana2023vpn.timerUpdated")
            // Setting the package limits the broadcast to this app's receivers.
            intent.`package` = packageName
            intent.putExtra(TIME_EXTRA, seconds)
            sendBroadcast(intent)
            handler.postDelayed(this, 1000)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Dropping any pending tick first makes a repeated start restart the count, instead of
        // running two chains that would add two each second.
        handler.removeCallbacks(tick)
        // A null intent or a missing extra starts from 0. With an extra of 90, the first
        // broadcast, one second later, carries 91.
        seconds = intent?.getIntExtra(TIME_EXTRA, 0) ?: 0
        handler.postDelayed(tick, 1000)
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        handler.removeCallbacks(tick)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private const val TIME_EXTRA = "com.janavpn.jana2023vpn.timeExtra"
    }
}
