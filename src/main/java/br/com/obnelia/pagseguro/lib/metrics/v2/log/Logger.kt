/*
 * Every message goes to SmartLog.log first; a throwable, when one is given, is then passed to
 * SmartLog.throwable.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.log

import br.com.obnelia.pagseguro.lib.log.SmartLog

/**
 * Log of the metrics library (v2), written through SmartLog.
 */
internal object Logger {
    fun log(message: String, throwable: Throwable? = null) {
        SmartLog.log(message)
        throwable?.let { SmartLog.throwable(it) }
    }
}
