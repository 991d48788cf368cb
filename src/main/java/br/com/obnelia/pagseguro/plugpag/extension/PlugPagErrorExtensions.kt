/*
 * Converts integer result codes to PlugPagError, using the matching PlugPagErrorConstants entry
 * when one exists and otherwise a fallback with the given message.
 */
package br.com.obnelia.pagseguro.plugpag.extension

import br.com.obnelia.pagseguro.plugpag.error.PlugPagError
import br.com.obnelia.pagseguro.plugpag.error.PlugPagErrorConstants
import kotlin.math.abs

/**
 * Null when no constant's result matches; the first match wins.
 */
internal fun Int.toPlugPagError(): PlugPagError? = PlugPagErrorConstants
    .values()
    .firstOrNull { it.result == this }
    ?.toPlugPagError()

internal fun Int.toPlugPagErrorOr(message: String): PlugPagError = this.toPlugPagError() ?: PlugPagError(
    errorCode = toPPErrorCode(),
    message = message,
    result = this
)

/**
 * The sign is dropped, so -1001 and 1001 both give "PP1001".
 */
internal fun Int.toPPErrorCode(): String = "PP${abs(this)}"

internal fun PlugPagErrorConstants.toPlugPagError(): PlugPagError = PlugPagError(
    errorCode = result.toPPErrorCode(),
    message = message,
    result = result
)
