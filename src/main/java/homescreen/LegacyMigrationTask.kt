package homescreen

import android.app.Activity
import android.preference.PreferenceManager
import com.tencent.mmkv.MMKV

/**
 * Moves the connection mode of the old default preferences into MMKV, once: a mode already in
 * MMKV is kept.
 */
class LegacyMigrationTask(private val activity: Activity) {

    fun execute() {
        val storage = MMKV.defaultMMKV() ?: return
        if (storage.decodeString("pref_mode") != null) return
        @Suppress("DEPRECATION")
        val legacy = PreferenceManager.getDefaultSharedPreferences(activity)
        val mode = legacy.getString("pref_mode", null) ?: return
        storage.encode("pref_mode", mode)
        legacy.edit().remove("pref_mode").apply()
    }
}
