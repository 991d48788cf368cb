/*
 * sendMetricEvent is not a suspend function; each implementation handles one event per call and
 * reports the outcome only through its Boolean result.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.tool

import br.com.obnelia.pagseguro.lib.metrics.v2.model.MetricEvent

/**
 * A metrics tool (v2): sends one event and tells whether it was delivered.
 */
internal interface IMetricTool {
    val toolName: String

    fun sendMetricEvent(metricEvent: MetricEvent): Boolean
}
