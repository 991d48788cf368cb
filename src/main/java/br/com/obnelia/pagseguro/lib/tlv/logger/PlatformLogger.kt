/*
 * Sends log lines, plus an optional throwable, to SmartLog, and formats messages in Locale.ROOT.
 */
package br.com.obnelia.pagseguro.lib.tlv.logger

import br.com.obnelia.pagseguro.lib.log.SmartLog
import java.util.Locale

/** The Logger's output: SmartLog. */
internal object PlatformLogger {
    fun log(tag: String, message: String, t: Throwable? = null) {
        // SmartLog's tag holds for one entry only: set it for each
        t?.let { SmartLog.tag(tag); SmartLog.throwable(it) }
        SmartLog.tag(tag)
        SmartLog.log(message)
    }

    /**
     * Locale.ROOT keeps digits and decimal points the same on every device language.
     */
    fun format(format: String, vararg args: Any?): String = String.format(Locale.ROOT, format, *args)
}
