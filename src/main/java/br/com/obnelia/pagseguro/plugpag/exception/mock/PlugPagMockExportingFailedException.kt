package br.com.obnelia.pagseguro.plugpag.exception.mock

import br.com.obnelia.pagseguro.plugpag.extension.toPlugPagErrorOr

/**
 * [PlugPagMockException] when a mock scenario can't be exported to its zip file.
 */
class PlugPagMockExportingFailedException(additionalInfo: String) : PlugPagMockException(
    (-4001).toPlugPagErrorOr("Falha ao exportar o cenário de simulação"),
    additionalInfo
)
