/*
 * Turns failures of calls to the payment service into PlugPagException and fills missing codes and
 * messages with the unknown-error defaults, so callers always get both a code and a message.
 * tryOrThrowsPlugPagException wraps a call; the two Throwable getters read a caught failure; the
 * applyErrorOrUnknown pair completes failed NFC and APDU results and returns successful ones
 * untouched.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions

import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPag
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagNFCResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result.PlugPagCmdExchangeResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.exception.PlugPagException

/** Runs block; any failure, or no result, becomes a PlugPagException. */
inline fun <T : Any> tryOrThrowsPlugPagException(block: () -> T?): T {
    val result = try {
        block()
    } catch (e: PlugPagException) {
        // Rethrown as is, so its errorCode is not lost inside a new wrapper.
        throw e
    } catch (e: Exception) {
        throw PlugPagException(e.message, cause = e)
    }
    // A block that returns null fails with the unknown code and message.
    return result ?: throw PlugPagException(PlugPag.UNKNOWN_ERROR_MESSAGE, PlugPag.PLUGPAG_UNKNOWN_ERROR_CODE)
}

fun Throwable.getErrorCodeOrUnknown(): String =
    (this as? PlugPagException)?.errorCode ?: PlugPag.PLUGPAG_UNKNOWN_ERROR_CODE

fun Throwable.getMessageOrUnknown(): String = message ?: PlugPag.UNKNOWN_ERROR_MESSAGE

/** A failed NFC result with its missing code and message filled in. */
fun PlugPagNFCResult.applyErrorOrUnknown(): PlugPagNFCResult =
    if (result == PlugPag.NFC_RET_OK) this
    else copy(message = message ?: PlugPag.UNKNOWN_ERROR_MESSAGE, errorCode = errorCode ?: PlugPag.PLUGPAG_UNKNOWN_ERROR_CODE)

fun PlugPagCmdExchangeResult.applyErrorOrUnknown(): PlugPagCmdExchangeResult =
    if (result == PlugPag.NFC_RET_OK) this
    else copy(errorMessage = errorMessage ?: PlugPag.UNKNOWN_ERROR_MESSAGE, errorCode = errorCode ?: PlugPag.PLUGPAG_UNKNOWN_ERROR_CODE)
