package br.com.obnelia.pagseguro.lib.metrics.api.common.data

/**
 * With both left false, a metric reuses the current id of its class.
 */
interface IMetricWithUniqueId: IMetric {
    /**
     * Defines if the uniqueId of the metric should be
     * reset before analyzing it
     */
    fun shouldClearUniqueIdBefore(): Boolean = false

    /**
     * Defines if the uniqueId of the metric should be
     * reset after analyzing it
     */
    fun shouldClearUniqueIdAfter(): Boolean = false
}
