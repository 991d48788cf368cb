package br.com.obnelia.pagseguro.plugpag.exception.input

import br.com.obnelia.pagseguro.plugpag.error.PlugPagErrorConstants
import br.com.obnelia.pagseguro.plugpag.extension.toPlugPagError

/**
 * [PlugPagInputException] for a required parameter that is null or empty.
 */
class PlugPagNullParameterException(parameterName: String) : PlugPagInputException(
    PlugPagErrorConstants.NULL_PARAMETER.toPlugPagError(),
    "Parâmetro: $parameterName"
)
