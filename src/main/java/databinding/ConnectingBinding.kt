/*
 * Inflates activity_connecting with no parent and looks up each child by id. The binding holds the
 * root plus direct references to the views. NativeAdLoadedListener puts a loaded ad into
 * flNativeAd through this binding.
 */
package databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.janavpn.jana2023vpn.R
import com.selrabex.jimbo2023.app.ui.cv.ButtonRegular

/**
 * View binding of the connecting screen (activity_connecting), used by ConnectingActivity.
 */
class ConnectingBinding private constructor(
    val root: LinearLayoutCompat,
    val flNativeAd: FrameLayout,
    val ibClose: ImageButton,
    val btnContinue: ButtonRegular,
    val ivConnectionFailed: ImageView,
    val pbConnecting: ProgressBar,
    val tvConnectionDelay: TextView,
    val tvConnectingStatus: TextView
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ConnectingBinding {
            // With no parent, the root's own layout attributes are not applied at inflation. The
            // cast needs the layout's root to be a LinearLayoutCompat.
            val root = inflater.inflate(R.layout.activity_connecting, null, false) as LinearLayoutCompat
            // Arguments must follow the constructor's order. findViewById infers each view type
            // from its slot, so swapping two TextView ids, such as the delay and status texts,
            // would still compile.
            return ConnectingBinding(
                root,
                root.findViewById(R.id.fl_native_ad),
                root.findViewById(R.id.ib_close),
                root.findViewById(R.id.btn_continue),
                root.findViewById(R.id.iv_connection_failed),
                root.findViewById(R.id.pb_connecting),
                root.findViewById(R.id.tv_connection_delay),
                root.findViewById(R.id.tv_connecting_status)
            )
        }
    }
}
