/*
 * Sets SmartLog's tag, defaulting to "LibCommandBC", then hands it the throwable when present,
 * then logs the message.
 */
package br.com.obnelia.pagseguro.lib.commandbc.log

import br.com.obnelia.pagseguro.lib.log.SmartLog

internal object Logger {
    fun log(
        tag: String = "LibCommandBC",
        message: String,
        throwable: Throwable? = null
    ) {
        SmartLog.tag(tag)
        throwable?.let { SmartLog.throwable(it) }
        SmartLog.log(message)
    }
}
