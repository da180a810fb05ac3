package com.selrabex.jimbo2023.app.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView
import app.ads.DisconnectAdTask
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.janavpn.jana2023vpn.R
import homescreen.BaseActivity

/**
 * The disconnecting screen: DisconnectAdTask stops the VPN service, then shows the disconnect ad
 * when one is set, and the screen finishes when the ad closes or when there is none.
 */
class DisConnectingActivity : BaseActivity() {

    @JvmField
    val tag = "DisConnectingActivity"

    @JvmField
    var interstitialAd: InterstitialAd? = null

    @JvmField
    var rewardedInterstitialAd: RewardedInterstitialAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = TextView(this)
        text.gravity = Gravity.CENTER
        text.setText(R.string.disconnecting)
        setContentView(text)
        Handler(Looper.getMainLooper()).post(DisconnectAdTask(this, 0))
    }

    fun showAdOrFinish() {
        val rewarded = rewardedInterstitialAd
        val interstitial = interstitialAd
        when {
            rewarded != null -> rewarded.show(this) {}
            interstitial != null -> interstitial.show(this)
            else -> finish()
        }
    }
}
