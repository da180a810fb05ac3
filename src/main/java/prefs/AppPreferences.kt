/*
 * Puts typed getters and setters on each ConfigKeys entry, so callers read and write
 * SharedPreferences by the entry's name. The sharedPreferences field must be assigned before any
 * of them runs. Setters use apply(): the disk write happens later, but later reads in the process
 * see the value at once.
 */
package prefs

import android.content.SharedPreferences

/**
 * App-wide settings store. Each ConfigKeys entry is stored under its own name; booleans default to
 * false, except CONNECTION_STATUS, where true means "not connected".
 */
object AppPreferences {

    /**
     * Must be set once at start-up; any ConfigKeys call made before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sharedPreferences: SharedPreferences

    /**
     * Entry names are the stored keys, so renaming an entry makes its saved value unreachable.
     * SettingsConfigTask also matches the keys of the server's config object against these names.
     */
    enum class ConfigKeys(private val defaultBoolean: Boolean = false) {
        ABOUT_LINK,
        APP_OPEN_ACTIVE,
        APP_OPEN_AD_UNIT,
        BANNER_NATIVE1_IN_IRAN,
        BANNER_NATIVE2_IN_IRAN,
        BANNER_NATIVE3_IN_IRAN,
        BANNER_NATIVE_ACTIVE_1,
        BANNER_NATIVE_ACTIVE_2,
        BANNER_NATIVE_ACTIVE_3,
        BANNER_NATIVE_AD_UNIT_1,
        BANNER_NATIVE_AD_UNIT_2,
        BANNER_NATIVE_AD_UNIT_3,
        /**
         * When never stored, this reads true, so a fresh install starts as not connected.
         */
        CONNECTION_STATUS(true),
        CONNECTION_TIMER,
        CONNECT_DELAY,
        DIS_CONNECT_DELAY,
        ENGLISH_UPDATE_TEXT,
        GOOGLE_PLAY_LINK,
        INTERSTITIAL_CONNECT_AD_UNIT,
        INTERSTITIAL_DISCONNECT_AD_UNIT,
        INT_CON_ACTIVE,
        INT_DIS_ACTIVE,
        IS_CONNECTING_ACTIVITY_NOT_SEEN,
        IS_FIRST_TIME_LAUNCH,
        IS_GDPR_ACTIVE,
        IS_IRANIAN_USER,
        IS_IRANIAN_USER_BY_SERVER,
        LANGUAGE_LOCALE,
        LANGUAGE_SELECTED,
        LAST_UPDATE_TIME,
        LOAD_ADS_BY_VPN,
        LOCATIONS,
        PERSONAL_ADS_BANNER,
        POLICY_LINK,
        REWARD_INTERSTITIAL_CONNECT_AD_UNIT,
        REWARD_INTERSTITIAL_DIS_CONNECT_AD_UNIT,
        REW_INT_CON_ACTIVE,
        REW_INT_DIS_ACTIVE,
        SELECTED_LOCATION,
        SELECTED_LOCATION_SERVER_INDEX,
        SETTINGS_URL,
        SHOWED_APP_VERSION_UPDATE,
        SHOW_ADMOB_ADS,
        SHOW_PERSONAL_ADS,
        UNIQUE_DEVICE_ID,
        UPDATE_TEXT,
        USER_CONNECTION_LIMIT;

        fun getBoolean(): Boolean = sharedPreferences.getBoolean(name, defaultBoolean)

        fun setBoolean(value: Boolean) = sharedPreferences.edit().putBoolean(name, value).apply()

        /**
         * Returns null when unset, so callers can fall back with ?:, as SettingsConfigTask does
         * for SETTINGS_URL.
         */
        fun getString(): String? = sharedPreferences.getString(name, null)

        fun setString(value: String?) = sharedPreferences.edit().putString(name, value).apply()

        /**
         * The numeric getters return 0 when unset. Reading a key that was stored under another
         * type makes SharedPreferences throw ClassCastException.
         */
        fun getInt(): Int = sharedPreferences.getInt(name, 0)

        fun setInt(value: Int) = sharedPreferences.edit().putInt(name, value).apply()

        fun getLong(): Long = sharedPreferences.getLong(name, 0L)

        fun setLong(value: Long) = sharedPreferences.edit().putLong(name, value).apply()

        /**
         * Returns 0f when unset, so any release version above 0 counts as newer than
         * SHOWED_APP_VERSION_UPDATE.
         */
        fun getFloat(): Float = sharedPreferences.getFloat(name, 0f)

        fun setFloat(value: Float) = sharedPreferences.edit().putFloat(name, value).apply()
    }
}
