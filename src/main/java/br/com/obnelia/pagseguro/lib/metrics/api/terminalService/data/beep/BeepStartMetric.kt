/*
 * Records the start of a beep command with service and command names, app information and a start
 * time that defaults to Clock.currentTimeMillis() when the object is built.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.beep

import br.com.obnelia.pagseguro.lib.device.clock.Clock
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.AppInformationTerminalService

data class BeepStartMetric (
    val operationServiceName: String?,
    val terminalServiceCommand: String?,
    val timeMetricStart: Long = Clock.currentTimeMillis(),
    val appInformation: AppInformationTerminalService
): BeepMetric() {
    /**
     * Answers true for the before hook, the counterpart of the after hook in BeepResultMetric.
     */
    override fun shouldClearUniqueIdBefore() = true
}
