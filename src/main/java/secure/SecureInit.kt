package secure

import android.content.Context
import util.RootStatus
import java.io.File

/**
 * Start-up device check: marks the device as rooted when an su binary stands in one of the usual
 * system paths.
 */
object SecureInit {

    private val suPaths = arrayOf(
        "/system/bin/su",
        "/system/xbin/su",
        "/sbin/su",
        "/system/su",
        "/system/sd/xbin/su",
        "/data/local/bin/su",
        "/data/local/xbin/su"
    )

    @JvmStatic
    fun initialize(context: Context) {
        RootStatus.isDetected = suPaths.any { File(it).exists() }
    }
}
