package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.janavpn.jana2023vpn.R

/**
 * One binding for the three dialog layouts. They share the ids ll_dialog_frame (the root),
 * dialog_content, dialog_extra (absent in the disconnect dialog), btn_cancel and btn_confirm.
 *
 * contentView: exit and update dialogs a TextViewRegular, disconnect dialog a ProgressBar.
 * extraView: exit dialog an ImageView (gone at first), update dialog a ButtonRegular (close),
 * disconnect dialog null.
 */
class DialogBinding private constructor(
    val root: View,
    val llDialogFrame: LinearLayout,
    val btnCancel: Button,
    val btnConfirm: Button,
    val contentView: View,
    val extraView: View?
) {
    companion object {
        fun inflateExitDialog(inflater: LayoutInflater): DialogBinding =
            inflate(inflater, R.layout.dialog_exit)

        fun inflateDisconnectDialog(inflater: LayoutInflater): DialogBinding =
            inflate(inflater, R.layout.dialog_disconnect)

        fun inflateUpdateDialog(inflater: LayoutInflater): DialogBinding =
            inflate(inflater, R.layout.dialog_update)

        private fun inflate(inflater: LayoutInflater, layout: Int): DialogBinding {
            val root = inflater.inflate(layout, null, false)
            return DialogBinding(
                root,
                root.findViewById(R.id.ll_dialog_frame),
                root.findViewById(R.id.btn_cancel),
                root.findViewById(R.id.btn_confirm),
                root.findViewById(R.id.dialog_content),
                root.findViewById(R.id.dialog_extra)
            )
        }
    }
}
