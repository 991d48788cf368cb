package br.com.obnelia.pagseguro.plugpag.exception.printer

import br.com.obnelia.pagseguro.plugpag.error.PlugPagError
import br.com.obnelia.pagseguro.plugpag.exception.PlugPagException

/**
 * [PlugPagException] used on printing errors before making calls to PPComunicacao.
 * Each subclass references a specific error with its own [PlugPagError].
 */
abstract class PlugPagPrinterException internal constructor(
    error: PlugPagError,
    additionalInfo: String? = null
) : PlugPagException(error, additionalInfo)
