/*
 * sanitize is concrete and final, so every subclass cleans text the same way.
 */
package br.com.obnelia.pagseguro.plugpag

/**
 * Cleans the native event texts, laid out for the PinPad's display, before the app sees them.
 */
abstract class NotificationEventSanitizer {
    /**
     * Line breaks, control characters and padding become single spaces; the ends are trimmed.
     */
    fun sanitize(message: String): String =
        message.replace(SPACES, " ").trim()

    private companion object {
        // One match spans a whole run, so "A\r\n  B" becomes "A B".
        val SPACES = Regex("[\\p{Cntrl}\\s]+")
    }
}
