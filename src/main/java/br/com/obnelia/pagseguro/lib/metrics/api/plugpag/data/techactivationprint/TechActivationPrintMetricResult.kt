/*
 * Holds the outcome of one run: result code, message, error code and step. The timestamp defaults
 * to Clock time when the object is built.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivationprint

import br.com.obnelia.pagseguro.lib.device.clock.Clock

data class TechActivationPrintMetricResult(
    val result: Int,
    val message: String,
    val errorCode: String,
    val step: Int,
    internal val timeMetricResult: Long = Clock.currentTimeMillis()
) : TechActivationPrintMetric() {
    /**
     * Returns true, while the start metric overrides the before-variant instead.
     */
    override fun shouldClearUniqueIdAfter(): Boolean {
        return true
    }
}
