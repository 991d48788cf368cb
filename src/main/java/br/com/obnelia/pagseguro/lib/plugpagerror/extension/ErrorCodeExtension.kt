package br.com.obnelia.pagseguro.lib.plugpagerror.extension

import br.com.obnelia.pagseguro.lib.plugpagerror.PlugPagError

/**
 * Prefixes the code. With usePadStart, the code is left-padded with '0' so that prefix and code
 * total four characters; for example, "12".formatErrorCode("A", true) gives "A012". Without it,
 * padStart(0) leaves the code as is. A code already longer than the target is not cut, and a
 * prefix over four characters makes the length negative, which padStart rejects with an
 * IllegalArgumentException.
 */
fun String.formatErrorCode(prefix: String, usePadStart: Boolean = false): String {
    val length = if (usePadStart) DEFAULT_LENGTH_ERROR_CODE - prefix.length else 0
    return prefix + padStart(length, DEFAULT_CHAR_PAD_ERROR_CODE)
}

/**
 * Checa se o código de erro está preenchido
 *
 * @return Boolean indicando preenchimento (true) ou não (false)
 */
fun String?.exists(): Boolean {
    // Zero-only codes count as empty: "000" and "0" give false, while "0010" gives true.
    return !(this.isNullOrBlank() || this.all { it == DEFAULT_CHAR_PAD_ERROR_CODE })
}

/**
 * Verifica erro se do aplicativo
 *
 * @return Boolean indicando preenchimento (true) ou não (false)
 */
fun PlugPagError.hasApplicationError(): Boolean {
    return this.applicationError.exists()
}

/**
 * Verifica erro se do LIBSWITCH
 *
 * @return Boolean indicando preenchimento (true) ou não (false)
 */
fun PlugPagError.hasLibSwitchError(): Boolean {
    return this.libSwitchError.exists()
}

/**
 * Verifica erro da LIBBC
 *
 * @return Boolean indicando preenchimento (true) ou não (false)
 */
fun PlugPagError.hasLibBCError(): Boolean {
    return this.libBcError.exists()
}

/**
 * Verifica erro da impressora
 *
 * @return Boolean indicando preenchimento (true) ou não (false)
 */
fun PlugPagError.hasPrinterError(): Boolean {
    return this.printerError.exists()
}

/**
 * Verifica erro do Mobile
 *
 * @return Boolean indicando preenchimento (true) ou não (false)
 */
fun PlugPagError.hasBackendMobileError(): Boolean {
    return this.beMobileError.exists()
}

/**
 * Verifica erro do Switch
 *
 * @return Boolean indicando preenchimento (true) ou não (false)
 */
fun PlugPagError.hasBackendSwitchError(): Boolean {
    return this.beSwitchError.exists()
}

/**
 * Verifica erro da Adquirente
 *
 * @return Boolean indicando preenchimento (true) ou não (false)
 */
fun PlugPagError.hasBackendAcquirerError(): Boolean {
    return this.beAcquirerError.exists()
}

/**
 * Verifica se não é erro de conta desabilitada do Mobile
 *
 * @return Boolean indicando que não é (true) e que é (false)
 */
fun PlugPagError.hasNotMobileDisabledAccountError(): Boolean {
    // Exact string match, so "02071" and null both count as not this error.
    return this.beMobileError != ERR_BE_MOBILE_DISABLED_ACCOUNT
}

/**
 * Verifica se não houve erro de comunicação na rede
 *
 * @return Boolean indicando que não houve erro (true) e que houve erro (false)
 */
fun PlugPagError.hasNotApplicationCommError(): Boolean {
    // True unless applicationError is filled and libSwitchError, left-padded to three digits, is
    // 021, 022 or 028. "21" therefore matches, and a null libSwitchError never matches.
    return !(this.hasApplicationError() && ERR_LIB_SWITCH_COMM.contains(this.libSwitchError?.padStart(3, '0')))
}

private const val ERR_BE_MOBILE_DISABLED_ACCOUNT: String = "2071"
private const val ERR_LIB_SWITCH_COMMUNICATION_ERROR: String = "021"
private const val ERR_LIB_SWITCH_RESPONSE_TAG_MISSING: String = "022"
private const val ERR_LIB_SWITCH_HOST_ERROR: String = "028"
private val ERR_LIB_SWITCH_COMM: List<String> = listOf(
    ERR_LIB_SWITCH_COMMUNICATION_ERROR, ERR_LIB_SWITCH_RESPONSE_TAG_MISSING, ERR_LIB_SWITCH_HOST_ERROR
)

private const val DEFAULT_CHAR_PAD_ERROR_CODE: Char = '0'
private const val DEFAULT_LENGTH_ERROR_CODE: Int = 4
private const val DEFAULT_LENGTH_ERROR: Int = 3
