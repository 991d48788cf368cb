package br.com.obnelia.pagseguro.plugpag.exception.input

import br.com.obnelia.pagseguro.plugpag.error.PlugPagError
import br.com.obnelia.pagseguro.plugpag.exception.PlugPagException

/**
 * [PlugPagException] used on input validation errors before making calls to PPComunicacao.
 * Each subclass references a specific error with its own [PlugPagError].
 */
abstract class PlugPagInputException internal constructor(
    error: PlugPagError,
    additionalInfo: String? = null
) : PlugPagException(error, additionalInfo)
