package br.com.obnelia.pagseguro.plugpag.exception.mock

import br.com.obnelia.pagseguro.plugpag.extension.toPlugPagErrorOr

/**
 * [PlugPagMockException] when a mock scenario can't be imported from its zip file.
 */
class PlugPagMockImportingFailedException(additionalInfo: String) : PlugPagMockException(
    (-4002).toPlugPagErrorOr("Falha ao importar o cenário de simulação"),
    additionalInfo
)
