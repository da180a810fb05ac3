package util

/**
 * Result of the start-up root check of SecureInit.
 */
object RootStatus {
    var isDetected = false
}
