/*
 * Opens a technical activation with the application code; by default the serial comes from
 * DeviceInformation.serialNumber and the time from the clock, both read at construction.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivation

import br.com.obnelia.pagseguro.lib.device.clock.Clock
import br.com.obnelia.pagseguro.lib.model.DeviceInformation

data class TechActivationMetricStart(
    val applicationCode: String,
    val serialNumber: String = DeviceInformation.serialNumber,
    val timeMetricStart: Long = Clock.currentTimeMillis()
) : TechActivationMetric() {
    override fun shouldClearUniqueIdBefore(): Boolean = true
}
