package homescreen

import com.google.gson.Gson
import com.janavpn.jana2023vpn.R
import com.selrabex.jimbo2023.app.ui.home.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.ErrorLogger
import models.UpdateInfo
import org.json.JSONObject
import prefs.AppPreferences
import java.net.URL

/**
 * Reads the settings document from SETTINGS_URL (default: the settings_url resource): each entry of
 * its "config" object named like a ConfigKeys entry is stored with the setter of its JSON type, its
 * "locations" are stored in LOCATIONS, and an update newer than this version (30.0) that was not
 * shown yet, or a forced one, opens the update dialog.
 */
class SettingsConfigTask(private val activity: MainActivity) {

    suspend fun execute() {
        try {
            val url = AppPreferences.ConfigKeys.SETTINGS_URL.getString()
                ?: activity.getString(R.string.settings_url)
            val settings = JSONObject(withContext(Dispatchers.IO) { URL(url).readText() })
            settings.optJSONObject("config")?.let { config ->
                for (key in config.keys()) {
                    val entry = AppPreferences.ConfigKeys.values().firstOrNull { it.name == key } ?: continue
                    when (val value = config.get(key)) {
                        is Boolean -> entry.setBoolean(value)
                        is Int -> entry.setInt(value)
                        is Long -> entry.setLong(value)
                        is Number -> entry.setFloat(value.toFloat())
                        is String -> entry.setString(value)
                    }
                }
            }
            settings.optJSONArray("locations")?.let {
                AppPreferences.ConfigKeys.LOCATIONS.setString(it.toString())
            }
            settings.optJSONObject("update")?.let {
                val updateInfo = Gson().fromJson(it.toString(), UpdateInfo::class.java)
                val version = updateInfo.release.version
                if (version > 30.0f && (version > AppPreferences.ConfigKeys.SHOWED_APP_VERSION_UPDATE.getFloat() ||
                            updateInfo.release.isForceUpdate)
                ) {
                    activity.showUpdateDialog(updateInfo)
                }
            }
        } catch (e: Exception) {
            ErrorLogger.log("SettingsConfigTask", "execute", e, "")
        }
    }
}
