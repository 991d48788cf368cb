/*
 * Routes the library's messages and their throwables to SmartLog.
 */
package br.com.obnelia.pagseguro.lib.metrics.log

import br.com.obnelia.pagseguro.lib.log.SmartLog

/** LibMetrics' log, on SmartLog under its own tag; callers name the throwable [error] or [tr]. */
internal object Logger {

    private const val TAG = "LibMetrics"

    /**
     * When both throwables are given, only error is logged; tr is used only when error is null.
     */
    fun log(message: String, error: Throwable? = null, tr: Throwable? = null) {
        SmartLog.tag(TAG)
        SmartLog.log(message)
        (error ?: tr)?.let {
            // The tag is set again before the throwable, just as before the message.
            SmartLog.tag(TAG)
            SmartLog.throwable(it)
        }
    }
}
