package logging

import android.util.Log

/**
 * Writes a caught exception to the error log under the caller's tag, with the method and a detail.
 */
object ErrorLogger {

    @JvmStatic
    fun log(tag: String, method: String, e: Exception, detail: String) {
        Log.e(tag, "$method: $detail", e)
    }
}
