package com.selrabex.jimbo2023.app.v2ray.service

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat

/**
 * Starts the VPN service for the server stored in MMKV's SELECTED_SERVER.
 */
object V2RayServiceManager {

    fun startV2Ray(context: Context) {
        ContextCompat.startForegroundService(context, Intent(context, V2RayVpnService::class.java))
    }
}
