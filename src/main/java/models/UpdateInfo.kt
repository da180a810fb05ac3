package models

/**
 * The settings' update entry: the newest release and whether it must be installed.
 */
data class UpdateInfo(val release: Release) {

    data class Release(val version: Float, val isForceUpdate: Boolean)
}
