package br.com.obnelia.pagseguro.plugpag.exception.internal

import br.com.obnelia.pagseguro.plugpag.error.PlugPagError
import br.com.obnelia.pagseguro.plugpag.exception.PlugPagException

/**
 * [PlugPagException] with a [PlugPagError] based on internal SDK results.
 */
abstract class PlugPagInternalException internal constructor(
    error: PlugPagError,
    additionalInfo: String? = null
) : PlugPagException(error, additionalInfo)
