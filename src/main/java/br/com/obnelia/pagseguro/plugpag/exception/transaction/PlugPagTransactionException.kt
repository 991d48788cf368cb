package br.com.obnelia.pagseguro.plugpag.exception.transaction

import br.com.obnelia.pagseguro.plugpag.error.PlugPagError
import br.com.obnelia.pagseguro.plugpag.exception.PlugPagException

/**
 * [PlugPagException] used on errors related to transactions or pay with subscription calls to PPComunicacao.
 * Each subclass references a specific error with its own [PlugPagError].
 */
abstract class PlugPagTransactionException internal constructor(
    error: PlugPagError,
    additionalInfo: String? = null
) : PlugPagException(error, additionalInfo)
