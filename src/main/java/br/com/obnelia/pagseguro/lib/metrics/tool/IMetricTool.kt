/*
 * The interface that both tool factories return.
 */
package br.com.obnelia.pagseguro.lib.metrics.tool

import br.com.obnelia.pagseguro.lib.metrics.event.MetricEvent

/** A metrics service events are sent to; true when it took the event. */
interface IMetricTool {
    val toolName: String

    fun sendMetricEvent(metricEvent: MetricEvent): Boolean
}
