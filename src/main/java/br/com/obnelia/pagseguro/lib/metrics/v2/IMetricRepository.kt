/*
 * Access to stored metrics: only insert suspends, while reading, recording a metric's send result
 * by id and purging sent metrics are ordinary calls.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2

import br.com.obnelia.pagseguro.lib.metrics.v2.model.Metric

interface IMetricRepository {
    suspend fun insert(metric: Metric)

    fun getLocalMetrics(): List<Metric>

    fun getMetricsToSend(): List<Metric>

    fun updateMetricDataSentResult(id: String, sentToNewRelic: Boolean)

    fun removeAllSent()
}
