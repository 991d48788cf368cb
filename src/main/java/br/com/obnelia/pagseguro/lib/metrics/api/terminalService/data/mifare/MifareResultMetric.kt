package br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.mifare

import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.ITerminalServiceResultMetric

/**
 * Every field is nullable with a default, so the metric can be built empty and filled in as
 * results arrive. Equality and hash follow these vars, so changing one changes both.
 */
data class MifareResultMetric(
    var timeout: Int? = null,

    var cardType: String? = null,

    var cardKeyType: String? = null,

    var removeMode: String? = null,

    var cid: String? = null,

    var srcBlockNumber: String? = null,

    var destBlockNumber: String? = null,

    var blockNumber: String? = null,

    var blockValue: String? = null,

    // Tempo de processamento.
    override var timeMetricResult: Long? = null,

    // Nome da operação.
    override var operationName: String? = null,

    // [ Can be null ]
    override var result: Int? = null,

    // [ Can be null ]
    override var errorCode: String? = null,

    // [Can be null]
    override var message: String? = null,

    // Define se houve erro de entrega do resultado para quem chamou o Terminal Service.
    override var hasErrorDeliver: Boolean? = null,

    // Identifica se o Service atual não tem comando em modo busy.
    override var busySafeService: Boolean? = null
) : MifareMetric(), ITerminalServiceResultMetric {

    /**
     * Always true, so the unique id is cleared after this result and the next Mifare operation
     * does not reuse it.
     */
    override fun shouldClearUniqueIdAfter(): Boolean {
        return true
    }

}
