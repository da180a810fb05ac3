package tools

import android.content.Context
import android.content.Intent
import java.io.File
import java.io.Serializable

/**
 * Helpers shared by the screens and the VPN service: the assets folder and the messages between
 * them (actions com.janavpn.jana2023vpn.action.service and .action.activity, with "key" and
 * "content" extras).
 */
object V2rayUtils {

    fun userAssetPath(context: Context): String = File(context.filesDir, "assets").absolutePath

    fun stopVpnService(context: Context) {
        sendMsg2Service(context, 4)
    }

    fun sendMsg2Service(context: Context, what: Int) {
        sendMsg(context, "com.janavpn.jana2023vpn.action.service", what, "")
    }

    fun sendMsg2UI(context: Context, what: Int, content: String) {
        sendMsg(context, "com.janavpn.jana2023vpn.action.activity", what, content)
    }

    private fun sendMsg(context: Context, action: String, what: Int, content: String) {
        val intent = Intent(action)
        intent.`package` = context.packageName
        intent.putExtra("key", what)
        intent.putExtra("content", content as Serializable)
        context.sendBroadcast(intent)
    }
}
