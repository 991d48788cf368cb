/*
 * Forwards only the metric's id and the Boolean to the repository from
 * MetricRepositoryInjectProvider(), leaving the Metric object untouched; a false result is written
 * just like a true one.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.scheduler.sender

import br.com.obnelia.pagseguro.lib.metrics.v2.dispatcher.MetricDispatcher
import br.com.obnelia.pagseguro.lib.metrics.v2.model.Metric
import br.com.obnelia.pagseguro.lib.metrics.v2.scheduler.cleaner.MetricRepositoryInjectProvider

/**
 * Stores the result of each sending, so a sent metric is no longer pending.
 */
internal class MetricUpdateCallback : MetricDispatcher.MetricSendCallback {
    override fun onMetricSent(metric: Metric, sentToNewRelic: Boolean) {
        MetricRepositoryInjectProvider().updateMetricDataSentResult(metric.id, sentToNewRelic)
    }
}
