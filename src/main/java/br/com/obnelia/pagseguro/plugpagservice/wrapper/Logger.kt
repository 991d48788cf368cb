/*
 * Sends both kinds of log to SmartLog: error writes the message first and then hands over the
 * throwable.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper

import br.com.obnelia.pagseguro.lib.log.SmartLog

/** The wrapper's log, written through SmartLog. */
internal object Logger {

    fun info(message: String) = SmartLog.log(message)

    fun error(message: String, throwable: Throwable) {
        SmartLog.log(message)
        SmartLog.throwable(throwable)
    }
}
