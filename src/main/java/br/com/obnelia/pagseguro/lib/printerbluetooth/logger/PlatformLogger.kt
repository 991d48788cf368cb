package br.com.obnelia.pagseguro.lib.printerbluetooth.logger

import android.util.Log

/** The platform's log, under the printer's tags. */
object PlatformLogger {
    fun log(tag: String, message: String, t: Throwable? = null) {
        Log.d(tag, message, t)
    }

    fun format(format: String, vararg args: Any?): String = String.format(format, *args)
}
