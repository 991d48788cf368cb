/*
 * Holds a pending tag and level between calls; log and throwable read them, fall back to defaults,
 * and clear them.
 */
package br.com.obnelia.pagseguro.lib.log

import android.util.Log
import br.com.obnelia.pagseguro.lib.log.stacktrace.LogThreadTrace

/**
 * The SDK's log: each message goes to android.util.Log, prefixed with the calling "File.kt:42|".
 * [tag] and [level] set the tag and priority of the next message only.
 */
object SmartLog {

    private const val DEFAULT_TAG = "PlugPag"

    private var nextTag: String? = null
    private var nextLevel: Int? = null

    @JvmStatic
    fun tag(tag: String) {
        nextTag = tag
    }

    @JvmStatic
    fun level(priority: Int) {
        nextLevel = priority
    }

    @JvmStatic
    fun log(message: String) {
        // Example: level(Log.WARN), then log("a"), then log("b") writes a at WARN and b at DEBUG,
        // the default.
        Log.println(nextLevel ?: Log.DEBUG, takeTag(), LogThreadTrace.getFileLineNumber() + message)
        nextLevel = null
    }

    @JvmStatic
    fun throwable(t: Throwable) {
        // Always at error priority; a pending level is dropped rather than applied.
        Log.e(takeTag(), LogThreadTrace.getFileLineNumber() + t.message, t)
        nextLevel = null
    }

    private fun takeTag(): String = (nextTag ?: DEFAULT_TAG).also { nextTag = null }
}
