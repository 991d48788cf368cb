/*
 * Holds the start data of a LED terminal-service call: service name, command, app information and
 * a start time that defaults to the Clock reading at construction.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.led

import br.com.obnelia.pagseguro.lib.device.clock.Clock
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.AppInformationTerminalService

internal data class LedStartMetric(
    val operationServiceName: String?,
    val terminalServiceCommand: String?,
    val timeMetricStart: Long = Clock.currentTimeMillis(),
    val appInformation: AppInformationTerminalService
): LedMetric() {
    /**
     * Returns true, so this start metric asks for the unique id to be cleared before it.
     */
    override fun shouldClearUniqueIdBefore(): Boolean = true

}
