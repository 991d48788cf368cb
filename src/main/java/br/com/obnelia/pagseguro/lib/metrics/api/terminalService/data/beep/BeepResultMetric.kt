/*
 * Records the outcome of a beep terminal command: its timeout, duration and frequency, plus the
 * result fields required by ITerminalServiceResultMetric, which are var and can be set after
 * construction.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.beep

import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.ITerminalServiceResultMetric

data class BeepResultMetric (
    val timeout: Int? = null,
    val beepDuration: Int? = null,
    val beepFrequency: String? = null,
    override var timeMetricResult: Long? = null,
    override var operationName: String? = null,
    override var result: Int? = null,
    override var errorCode: String? = null,
    override var message: String? = null,
    override var hasErrorDeliver: Boolean? = null,
    override var busySafeService: Boolean? = null
): BeepMetric(), ITerminalServiceResultMetric {
    /**
     * Answers true for the after hook, while BeepStartMetric overrides the before hook instead.
     */
    override fun shouldClearUniqueIdAfter() = true
}
