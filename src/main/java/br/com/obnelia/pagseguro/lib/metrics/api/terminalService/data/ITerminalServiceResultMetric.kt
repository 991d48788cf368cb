/*
 * Adds result fields such as message, codes and timing to terminal-service metrics, and by default
 * answers true to shouldClearUniqueIdAfter, which implementors may override.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data

import br.com.obnelia.pagseguro.lib.metrics.api.common.data.IMetricWithUniqueId

interface ITerminalServiceResultMetric : ITerminalServiceMetric, IMetricWithUniqueId {
    var message: String?
    var result: Int?
    var operationName: String?
    var errorCode: String?
    var hasErrorDeliver: Boolean?
    var busySafeService: Boolean?
    var timeMetricResult: Long?

    override fun shouldClearUniqueIdAfter(): Boolean {
        return true
    }
}
