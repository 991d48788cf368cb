package br.com.obnelia.pagseguro.plugpag.exception.mock

import br.com.obnelia.pagseguro.plugpag.error.PlugPagError
import br.com.obnelia.pagseguro.plugpag.exception.PlugPagException

/**
 *  [PlugPagException] used to expose errors on internal mock SDK calls to PPComunicacao. Each subclass references a
 *  specific error with its own [PlugPagError].
 */
abstract class PlugPagMockException internal constructor(
    error: PlugPagError,
    additionalInfo: String? = null
) : PlugPagException(error, additionalInfo)
