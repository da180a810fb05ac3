/*
 * Builds the home screen binding in one pass. It inflates activity_main as a DrawerLayout and
 * looks up the direct views by id. It also hands the root of each included layout to a nested
 * binder. MenuHeaderBinding and SpeedBinding search only inside the include root they are given,
 * so they keep the ids they look up separate from the rest of the tree.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.janavpn.jana2023vpn.R

/**
 * View binding of the home screen layout (activity_main): the drawer root with the main content
 * and the drawer panel.
 */
class MainBinding private constructor(
    val root: DrawerLayout,
    val ivLogo: ImageView,
    val tvVersion: TextView,
    val layoutMenuHeader: MenuHeaderBinding,
    val ivCountryFlag: ImageView,
    val btnPower: Button,
    val btnConnect: Button,
    val llSelectServer: LinearLayout,
    val ivMenu: ImageView,
    val ivConnectionState: ImageView,
    val ivConnecting: ImageView,
    val ivBannerPersonalAd: ImageView,
    val llDrawerMenu: LinearLayout,
    val llMenuBackground: LinearLayout,
    val tvCountryName: TextView,
    val tvServerName: TextView,
    val tvConnectionStatus: TextView,
    val tvTimer: TextView,
    val layoutSpeed: SpeedBinding,
    val flNativeAd: FrameLayout,
    val rvMenu: RecyclerView
) {

    /** The drawer header (layout_menu_header), included with the id layout_menu_header. */
    class MenuHeaderBinding(
        val root: View,
        val ivMenuClose: ImageView,
        val ivMenuBack: ImageView
    ) {
        /**
         * bind needs the header include's own root, the view found under layout_menu_header, and
         * finds its two icons inside it.
         */
        companion object {
            fun bind(root: View): MenuHeaderBinding = MenuHeaderBinding(
                root,
                root.findViewById(R.id.iv_menu_close),
                root.findViewById(R.id.iv_menu_back)
            )
        }
    }

    /** The upload / download speed row (layout_speed), included with the id layout_speed. */
    class SpeedBinding(
        val root: View,
        val tvUploadSpeed: TextView,
        val tvDownloadSpeed: TextView
    ) {
        /**
         * bind takes the view found under the id layout_speed and looks up both speed texts only
         * within it.
         */
        companion object {
            fun bind(root: View): SpeedBinding = SpeedBinding(
                root,
                root.findViewById(R.id.tv_upload_speed),
                root.findViewById(R.id.tv_download_speed)
            )
        }
    }

    companion object {
        fun inflate(inflater: LayoutInflater): MainBinding {
            // Inflated with no parent, so the root's own layout attributes are not applied at
            // inflation. The cast needs the layout's root to be a DrawerLayout.
            val root = inflater.inflate(R.layout.activity_main, null, false) as DrawerLayout
            // The arguments must follow the constructor's parameter order. findViewById infers
            // each type from its slot, so swapping two ids of the same kind, such as
            // tv_country_name and tv_server_name, would compile and put the texts in each other's
            // place.
            return MainBinding(
                root,
                root.findViewById(R.id.iv_logo),
                root.findViewById(R.id.tv_version),
                MenuHeaderBinding.bind(root.findViewById(R.id.layout_menu_header)),
                root.findViewById(R.id.iv_country_flag),
                root.findViewById(R.id.btn_power),
                root.findViewById(R.id.btn_connect),
                root.findViewById(R.id.ll_select_server),
                root.findViewById(R.id.iv_menu),
                root.findViewById(R.id.iv_connection_state),
                root.findViewById(R.id.iv_connecting),
                root.findViewById(R.id.iv_banner_personal_ad),
                root.findViewById(R.id.ll_drawer_menu),
                root.findViewById(R.id.ll_menu_background),
                root.findViewById(R.id.tv_country_name),
                root.findViewById(R.id.tv_server_name),
                root.findViewById(R.id.tv_connection_status),
                root.findViewById(R.id.tv_timer),
                SpeedBinding.bind(root.findViewById(R.id.layout_speed)),
                root.findViewById(R.id.fl_native_ad),
                root.findViewById(R.id.rv_menu)
            )
        }
    }
}
