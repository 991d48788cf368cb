/*
 * Forwards metric events to New Relic through the shared NewRelicAnalytics instance and reports
 * whether the send succeeded.
 */
package br.com.obnelia.pagseguro.lib.metrics.tool.newrelic

import br.com.obnelia.pagseguro.lib.metrics.event.MetricEvent
import br.com.obnelia.pagseguro.lib.metrics.extensions.toBundle
import br.com.obnelia.pagseguro.lib.metrics.log.Logger
import br.com.obnelia.pagseguro.lib.metrics.tool.IMetricTool
import br.com.obnelia.pagseguro.lib.metrics.tool.newrelic.analytics.NewRelicAnalytics

class AndroidNewRelicMetricTool : IMetricTool {

    internal val analytics: NewRelicAnalytics = NewRelicAnalytics.getInstance()

    override val toolName: String = "NewRelic"

    override fun sendMetricEvent(metricEvent: MetricEvent): Boolean {
        Logger.log("New Relic log -> $metricEvent")
        // Unlike the Firebase tool, no attribute limit is checked, and the result is the harvest
        // response's OK status.
        return analytics.logEvent(metricEvent.eventName, metricEvent.attributes.toBundle())
    }

}
