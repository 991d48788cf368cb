package br.com.obnelia.pagseguro.lib.tlv.logger

import br.com.obnelia.pagseguro.lib.log.SmartLog
import java.util.Locale

/** The Logger's output: SmartLog. */
internal object PlatformLogger {
    fun log(tag: String, message: String, t: Throwable? = null) {
        SmartLog.tag(tag)
        t?.let { SmartLog.throwable(it) }
        SmartLog.log(message)
    }

    fun format(format: String, vararg args: Any?): String = String.format(Locale.ROOT, format, *args)
}
