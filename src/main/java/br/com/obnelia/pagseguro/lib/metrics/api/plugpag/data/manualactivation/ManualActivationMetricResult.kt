/*
 * Final outcome record of a manual activation metric, with the Clock time read when each instance
 * is built.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.manualactivation

import br.com.obnelia.pagseguro.lib.device.clock.Clock

data class ManualActivationMetricResult(
    val ppsVersion: String = "",
    val dateTime: String,
    val result: Int,
    val errorCode: String,
    val errorMessage: String,
    internal val timeMetricResult: Long = Clock.currentTimeMillis()
) : ManualActivationMetric() {
    /**
     * Overrides the base hook to answer true for clearing the unique id after.
     */
    override fun shouldClearUniqueIdAfter(): Boolean = true
}
