/*
 * Sends a MetricEvent to New Relic by turning its attributes into a Bundle and passing the name
 * and bundle to the shared NewRelicAnalytics instance, returning that send's success flag.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.tool.newrelic

import br.com.obnelia.pagseguro.lib.metrics.v2.extension.toBundle
import br.com.obnelia.pagseguro.lib.metrics.v2.model.MetricEvent
import br.com.obnelia.pagseguro.lib.metrics.v2.tool.IMetricTool
import br.com.obnelia.pagseguro.lib.metrics.v2.tool.newrelic.analytics.NewRelicAnalytics

internal class AndroidNewRelicMetricTool : IMetricTool {

    internal val analytics = NewRelicAnalytics.instance

    override val toolName = "NewRelic"

    override fun sendMetricEvent(metricEvent: MetricEvent): Boolean {
        return analytics.logEvent(metricEvent.eventName, metricEvent.attributes.toBundle())
    }

}
