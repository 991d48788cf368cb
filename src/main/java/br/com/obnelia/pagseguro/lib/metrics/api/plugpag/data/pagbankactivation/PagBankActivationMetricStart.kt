/*
 * Opening record of a PagBank activation metric, built from the application code.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.pagbankactivation

import br.com.obnelia.pagseguro.lib.device.clock.Clock
import br.com.obnelia.pagseguro.lib.model.DeviceInformation

data class PagBankActivationMetricStart(
    val applicationCode: String,
    val serialNumber : String = DeviceInformation.serialNumber,
    val timeMetricStart: Long = Clock.currentTimeMillis()
) : PagBankActivationMetric() {
    /**
     * Overrides the base hook to answer true before.
     */
    override fun shouldClearUniqueIdBefore(): Boolean = true
}
