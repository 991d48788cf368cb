/*
 * Holds the outcome of a LED terminal-service call: elapsed time, operation name, result code,
 * error details and flags, plus the timeout and led values.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.led

import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.ITerminalServiceResultMetric

internal data class LedResultMetric(
    val timeout: Int? = null,
    val led: String? = null,
    override var timeMetricResult: Long? = null,
    override var operationName: String? = null,
    override var result: Int? = null,
    override var errorCode: String? = null,
    override var message: String? = null,
    override var hasErrorDeliver: Boolean? = null,
    override var busySafeService: Boolean? = null,
): LedMetric(), ITerminalServiceResultMetric {
    /**
     * Returns true, so this result metric asks for the unique id to be cleared after it.
     */
    override fun shouldClearUniqueIdAfter(): Boolean = true
}
