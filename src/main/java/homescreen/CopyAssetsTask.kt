package homescreen

import android.app.Activity
import logging.ErrorLogger
import java.io.File

/**
 * Copies each file of the app's assets into the given folder when it is missing there.
 */
class CopyAssetsTask(private val activity: Activity, private val folder: String) {

    fun execute() {
        try {
            val assets = activity.assets
            File(folder).mkdirs()
            for (name in assets.list("").orEmpty()) {
                val target = File(folder, name)
                // an entry with children is a folder, not a file to copy
                if (target.exists() || !assets.list(name).isNullOrEmpty()) continue
                assets.open(name).use { input -> target.outputStream().use { input.copyTo(it) } }
            }
        } catch (e: Exception) {
            ErrorLogger.log("CopyAssetsTask", "execute", e, folder)
        }
    }
}
