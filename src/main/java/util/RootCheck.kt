package util

/**
 * Shell commands used to look for root access.
 */
object RootCheck {

    enum class RootCommand(val command: Array<String>) {
        check_su_binary(arrayOf("/system/xbin/which", "su"))
    }
}
