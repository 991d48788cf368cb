/*
 * Helpers that pick the first stack frame matching a predicate and format it as
 * "fileName:lineNumber|", or an empty string when none matched.
 */
package br.com.obnelia.pagseguro.lib.log.extension

internal fun Array<StackTraceElement>.getElementError(
    filter: (StackTraceElement) -> Boolean
): StackTraceElement? {
    return this.find(filter)
}

internal fun StackTraceElement?.getFileLineNumberElement(): String =
    if (this != null) {
        "${this.fileName}:${this.lineNumber}|"
    } else {
        ""
    }
