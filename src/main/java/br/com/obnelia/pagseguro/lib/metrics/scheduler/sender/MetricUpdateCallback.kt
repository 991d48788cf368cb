/*
 * Reacts to a successful send of a stored metric by marking its row, found by idMetric, as
 * delivered to the tool that took it.
 */
package br.com.obnelia.pagseguro.lib.metrics.scheduler.sender

import br.com.obnelia.pagseguro.lib.metrics.api.common.dto.BaseMetricDataDto
import br.com.obnelia.pagseguro.lib.metrics.dispatcher.MetricDispatcher
import br.com.obnelia.pagseguro.lib.metrics.scheduler.cleaner.MetricDataDaoProvider

/** Clears a metric's pending flag for each tool that took all of its events. */
internal class MetricUpdateCallback : MetricDispatcher.MetricSendCallback<BaseMetricDataDto> {

    /**
     * Only the New Relic flag of that row is updated; the Firebase flag is left for its own
     * callback.
     */
    override fun onMetricSendToNewRelic(metric: BaseMetricDataDto) {
        MetricDataDaoProvider().updateMetricDataSentToNewRelic(metric.idMetric)
    }

    override fun onMetricSendToFirebase(metric: BaseMetricDataDto) {
        MetricDataDaoProvider().updateMetricDataSentToFirebase(metric.idMetric)
    }
}
