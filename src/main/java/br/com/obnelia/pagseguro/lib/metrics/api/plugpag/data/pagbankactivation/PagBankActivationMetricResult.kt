/*
 * Final outcome record of a PagBank activation metric; the Clock time is read when each instance
 * is constructed.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.pagbankactivation

import br.com.obnelia.pagseguro.lib.device.clock.Clock

data class PagBankActivationMetricResult(
    val ppsVersion: String = "",
    val dateTime : String,
    val result: Int,
    val errorCode: String,
    val errorMessage: String,
    internal val timeMetricResult: Long = Clock.currentTimeMillis()
) : PagBankActivationMetric() {
    /**
     * Overrides the base hook to answer true for clearing the unique id after.
     */
    override fun shouldClearUniqueIdAfter(): Boolean = true
}
