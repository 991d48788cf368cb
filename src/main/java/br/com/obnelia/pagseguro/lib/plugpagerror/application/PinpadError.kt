/*
 * Maps the single pin-pad code "31" to its message by exact string lookup; null or any other code
 * returns null.
 */
package br.com.obnelia.pagseguro.lib.plugpagerror.application

internal object PinpadError {

    private const val CODE_ERROR_COMMUNICATION = "31"
    private const val MESSAGE_ERROR_COMMUNICATION =
        "Erro de comunicação. Verifique se o seu dispostivo esta conectado ao terminal."

    private val PINPAD_ERRORS_MESSAGE_TABLE = hashMapOf(
        CODE_ERROR_COMMUNICATION to MESSAGE_ERROR_COMMUNICATION
    )

    fun getErrorMessage(error: String?): String? {
        return error?.let { key -> PINPAD_ERRORS_MESSAGE_TABLE[key] }
    }
}
