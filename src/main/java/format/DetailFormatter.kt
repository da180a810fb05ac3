package format

/**
 * Builds analytics detail texts and reads the clock for ad freshness checks.
 */
object DetailFormatter {

    /** The detail text is the prefix followed by the text; name only labels the value. */
    @JvmStatic
    fun concat(prefix: String, text: String, name: String): String = prefix + text

    @JvmStatic
    fun currentTimeMillis(): Long = System.currentTimeMillis()
}
