/*
 * Inflates native_ad as a NativeAdView and looks up its asset views by id. NativeAdLoadedListener
 * fills the headline, registers it on the root as headlineView, attaches the ad with setNativeAd,
 * and then adds the root to the connecting screen's ad frame.
 */
package databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAdView
import com.janavpn.jana2023vpn.R

/**
 * View binding of the native ad layout (native_ad).
 */
class NativeAdBinding private constructor(
    val root: NativeAdView,
    val adMedia: MediaView,
    val tvAdHeadline: TextView,
    val tvAdBody: TextView,
    val btnAdCallToAction: Button,
    val ivAdIcon: ImageView,
    val tvAdPrice: TextView,
    val adStars: RatingBar,
    val tvAdStore: TextView,
    val tvAdvertiser: TextView
) {
    companion object {
        fun inflate(inflater: LayoutInflater): NativeAdBinding {
            // The root has to be a NativeAdView because the ad is attached to it with setNativeAd,
            // and the asset views it registers sit inside it.
            val root = inflater.inflate(R.layout.native_ad, null, false) as NativeAdView
            return NativeAdBinding(
                root,
                root.findViewById(R.id.ad_media),
                root.findViewById(R.id.tv_ad_headline),
                root.findViewById(R.id.tv_ad_body),
                root.findViewById(R.id.btn_ad_call_to_action),
                root.findViewById(R.id.iv_ad_icon),
                root.findViewById(R.id.tv_ad_price),
                root.findViewById(R.id.ad_stars),
                root.findViewById(R.id.tv_ad_store),
                root.findViewById(R.id.tv_advertiser)
            )
        }
    }
}
