/*
 * Receives connectivity broadcasts and, on each one, reads the active network and passes its
 * connected state to the single shared listener, if one is set.
 */
package util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

/**
 * Receives connectivity changes and tells the current listener whether a network is connected.
 */
class NetworkMonitor : BroadcastReceiver() {

    interface ConnectionListener {
        fun onNetworkConnectionChanged(isConnected: Boolean)
    }

    override fun onReceive(context: Context, intent: Intent?) {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network counts as disconnected, because == true turns null into false.
        @Suppress("DEPRECATION")
        listener?.onNetworkConnectionChanged(connectivityManager.activeNetworkInfo?.isConnected == true)
    }

    companion object {
        /**
         * A single static slot: setting a listener replaces the previous one, and while it is
         * null, events are dropped.
         */
        var listener: ConnectionListener? = null
    }
}
