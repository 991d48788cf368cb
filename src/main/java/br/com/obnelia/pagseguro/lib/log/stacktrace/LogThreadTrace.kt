/*
 * Finds the caller's source location for log lines by scanning the current thread's stack for the
 * first frame whose class starts with "br." and whose file name contains none of LogThreadTrace,
 * SmartLog or Logger, formatted as "file:line|".
 */
package br.com.obnelia.pagseguro.lib.log.stacktrace

import br.com.obnelia.pagseguro.lib.log.Logger
import br.com.obnelia.pagseguro.lib.log.SmartLog
import br.com.obnelia.pagseguro.lib.log.extension.getElementError
import br.com.obnelia.pagseguro.lib.log.extension.getFileLineNumberElement

import kotlin.jvm.JvmStatic

internal object LogThreadTrace {

    internal fun getCurrentThreadTrace(): Array<StackTraceElement> {
        return Thread.currentThread().stackTrace
    }

    @JvmStatic
    internal fun getFileLineNumber(): String {
        // Any exception, such as a frame with no file name, yields an empty string instead of
        // breaking the log call.
        return runCatching {
            val elementsTrace = getCurrentThreadTrace()
            // First app frame that is not part of the logging library itself
            elementsTrace.getElementError { element ->
                element.className.startsWith("br.")
                        && !element.fileName.contains(LogThreadTrace::class.simpleName.toString())
                        && !element.fileName.contains(SmartLog::class.simpleName.toString())
                        && !element.fileName.contains(Logger::class.simpleName.toString())
            }.getFileLineNumberElement()
        }
            .getOrDefault("")
    }
}
