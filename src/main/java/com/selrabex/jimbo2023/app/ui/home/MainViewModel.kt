/*
 * Turns the VPN service's broadcast codes into LiveData for the home screen. The view model does
 * not register messageReceiver itself, so it acts only once a screen registers it.
 * refreshServiceState asks the service to report its state again.
 */
package com.selrabex.jimbo2023.app.ui.home

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import tools.V2rayUtils

/**
 * Keeps the VPN service's state as its messages report it: whether it runs, and the last delay
 * test result.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {

    val isRunning = MutableLiveData<Boolean>()
    val testResult = MutableLiveData<String>()

    val messageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A missing key reads as 0 and, like any code not listed, changes nothing. Code 61
            // carries the delay text in its content extra.
            when (intent?.getIntExtra("key", 0)) {
                11, 31 -> isRunning.value = true
                12, 32, 41 -> isRunning.value = false
                61 -> testResult.value = intent.getStringExtra("content")
            }
        }
    }

    fun refreshServiceState() {
        V2rayUtils.sendMsg2Service(getApplication(), 1)
    }
}
