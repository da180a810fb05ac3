package callbacks

import com.google.android.gms.ads.nativead.NativeAd
import com.selrabex.jimbo2023.app.ui.ConnectingActivity
import databinding.NativeAdBinding

/**
 * Puts a loaded native ad into the connecting screen's ad frame and hands it to the screen, which
 * destroys it with itself. The action code is kept as given.
 */
class NativeAdLoadedListener(
    private val activity: ConnectingActivity,
    val action: Int
) : NativeAd.OnNativeAdLoadedListener {

    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        activity.nativeAd = nativeAd
        val frame = activity.binding!!.flNativeAd
        val adBinding = NativeAdBinding.inflate(activity.layoutInflater)
        val headline = adBinding.tvAdHeadline
        headline.text = nativeAd.headline
        adBinding.root.headlineView = headline
        adBinding.root.setNativeAd(nativeAd)
        frame.removeAllViews()
        frame.addView(adBinding.root)
    }
}
