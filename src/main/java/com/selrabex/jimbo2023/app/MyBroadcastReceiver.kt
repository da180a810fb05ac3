/*
 * Marks the saved connection status true once the device finishes booting; other broadcasts or a
 * null intent change nothing.
 */
package com.selrabex.jimbo2023.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import prefs.AppPreferences

class MyBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == Intent.ACTION_BOOT_COMPLETED) {
            AppPreferences.ConfigKeys.CONNECTION_STATUS.setBoolean(true)
        }
    }
}
