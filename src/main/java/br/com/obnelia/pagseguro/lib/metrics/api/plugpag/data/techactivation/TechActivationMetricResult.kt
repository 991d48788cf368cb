/*
 * Technical activation outcome: technician inputs, the Int result and error details, with
 * ppsVersion empty and the time read at construction by default.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivation

import br.com.obnelia.pagseguro.lib.device.clock.Clock

data class TechActivationMetricResult(
    val simCard: String?,
    val commType: String?,
    val operatorName: String?,
    val technicianName: String?,
    val serviceOrderNumber: String?,
    val dateTime: String?,
    val result: Int,
    val errorCode: String?,
    val errorMessage: String?,
    val ppsVersion: String = "",
    internal val timeMetricResult: Long = Clock.currentTimeMillis()
) : TechActivationMetric() {
    /**
     * TechActivationMetricStart overrides the before hook instead; this one returns true for the
     * after hook.
     */
    override fun shouldClearUniqueIdAfter(): Boolean = true
}
