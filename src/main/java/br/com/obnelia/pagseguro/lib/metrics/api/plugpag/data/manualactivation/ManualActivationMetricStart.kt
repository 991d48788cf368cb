/*
 * Opening record of a manual activation metric, built from the application code.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.manualactivation

import br.com.obnelia.pagseguro.lib.device.clock.Clock
import br.com.obnelia.pagseguro.lib.model.DeviceInformation

data class ManualActivationMetricStart(
    val applicationCode: String,
    val serialNumber : String = DeviceInformation.serialNumber,
    val timeMetricStart: Long = Clock.currentTimeMillis()
) : ManualActivationMetric() {
    /**
     * Overrides the base hook to answer true before.
     */
    override fun shouldClearUniqueIdBefore(): Boolean = true
}
