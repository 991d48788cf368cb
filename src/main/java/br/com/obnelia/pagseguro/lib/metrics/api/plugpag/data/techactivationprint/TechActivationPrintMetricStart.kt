/*
 * Marks a run's start with a service order number and version. Serial number and timestamp default
 * to device and Clock values read at construction.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivationprint

import br.com.obnelia.pagseguro.lib.device.clock.Clock
import br.com.obnelia.pagseguro.lib.model.DeviceInformation

data class TechActivationPrintMetricStart(
    val serviceOrderNumber: String,
    val ppsVersion: String,
    val serialNumber: String = DeviceInformation.serialNumber,
    val timeMetricStart: Long = Clock.currentTimeMillis()
) : TechActivationPrintMetric() {
    /**
     * Returns true, mirroring the result metric's after-clear override.
     */
    override fun shouldClearUniqueIdBefore(): Boolean {
        return true
    }
}
