package com.google.android.material.datepicker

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
 *
 * a: root, b: native ad container, c: close button, d: continue / select-server button,
 * e: failure icon, f: progress, g: delay text, h: status text.
 */
class b_2 private constructor(
    @JvmField val a: LinearLayoutCompat,
    @JvmField val b: FrameLayout,
    @JvmField val c: ImageButton,
    @JvmField val d: ButtonRegular,
    @JvmField val e: ImageView,
    @JvmField val f: ProgressBar,
    @JvmField val g: TextView,
    @JvmField val h: TextView
) {
    companion object {
        @JvmStatic
        fun c(inflater: LayoutInflater): b_2 {
            val root = inflater.inflate(R.layout.activity_connecting, null, false) as LinearLayoutCompat
            return b_2(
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
