/*
 * Records the start of a printer operation as an immutable data class; timeMetricStart defaults to
 * Clock.currentTimeMillis(), read anew each time an instance is built.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.printer

import br.com.obnelia.pagseguro.lib.device.clock.Clock
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.AppInformationTerminalService

data class PrinterStartMetric(val operationServiceName: String?,
                               val terminalServiceCommand: String?,
                               val timeMetricStart: Long = Clock.currentTimeMillis(),
                               val appInformation: AppInformationTerminalService) : PrinterMetric() {

    /**
     * Returns true here, whereas PrinterResultMetric sets the After hook.
     */
    override fun shouldClearUniqueIdBefore() = true

}
