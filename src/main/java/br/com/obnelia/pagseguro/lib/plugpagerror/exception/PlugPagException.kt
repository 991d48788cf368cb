/*
 * Carries a failure's result and layer codes in two places. The message is fixed at construction
 * from a PlugPagError built from those codes, while applyPlugPagError later merges the same codes
 * into the shared instance. Nothing reaches the shared PlugPagError until that call.
 */
package br.com.obnelia.pagseguro.lib.plugpagerror.exception

import br.com.obnelia.pagseguro.lib.plugpagerror.PlugPagError

/**
 * A failure of one layer (pinpad or printer), carrying its result and layer code; its message is
 * the one PlugPagError gives for them.
 */
open class PlugPagException(
    private val result: Int,
    private val libBcError: String? = null,
    private val printerError: String? = null
) : Exception(PlugPagError(result = result, libBcError = libBcError, printerError = printerError).getErrorMessage()) {

    /** Writes this failure into the shared PlugPagError, keeping the errors already there. */
    fun applyPlugPagError() {
        PlugPagError.getInstance().merge(newResult = result, newLibBcError = libBcError, newPrinterError = printerError)
    }

    companion object {
        /**
         * The result every subclass shown passes for a failure.
         */
        const val RESULT_ERROR = -1
    }
}

/** The pinpad link failed. */
class PinPadCommunicationException : PlugPagException(PlugPagException.RESULT_ERROR, libBcError = "31")
