package br.com.obnelia.pagseguro.plugpag.exception

import br.com.obnelia.pagseguro.plugpag.error.PlugPagError

/**
 * Base exception class that allows [PlugPagError] to be used for exception handling. It also provides a way
 * for referencing the [PlugPagError] that triggered the exception and it prefixes the
 * [RuntimeException.message] with [PlugPagError.errorCode] and [PlugPagError.message].
 */
open class PlugPagException @JvmOverloads constructor(
    val error: PlugPagError,
    additionalInfo: String? = null
) : RuntimeException(buildExceptionMessage(error, additionalInfo)) {

    internal companion object {

        /**
         * Called as the superclass constructor argument, before the instance exists, so it must
         * stay in the companion. A null additionalInfo leaves just "code - message.".
         */
        fun buildExceptionMessage(error: PlugPagError, additionalInfo: String?): String {
            var message = "${error.errorCode} - ${error.message}."
            additionalInfo?.let {
                message += " $additionalInfo"
            }
            return message
        }
    }
}
