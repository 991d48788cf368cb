/*
 * Sends a metric to New Relic when both remote config and the metric allow it, then reports the
 * outcome through a callback. dispatch builds a MetricEvent from the current connection type, plus
 * the network description on mobile data. It then passes the send result to MetricSendCallback.
 * Each analytic tool is built lazily on its first send. Tool failures are logged and turned into
 * false rather than thrown.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.dispatcher

import br.com.obnelia.pagseguro.lib.device.network.ConnectionType
import br.com.obnelia.pagseguro.lib.device.network.Network
import br.com.obnelia.pagseguro.lib.metrics.v2.log.Logger
import br.com.obnelia.pagseguro.lib.metrics.v2.model.Metric
import br.com.obnelia.pagseguro.lib.metrics.v2.model.MetricEvent
import br.com.obnelia.pagseguro.lib.metrics.v2.remoteconfig.RemoteConfig
import br.com.obnelia.pagseguro.lib.metrics.v2.tool.firebase.FirebaseMetricToolFactory
import br.com.obnelia.pagseguro.lib.metrics.v2.tool.newrelic.NewRelicMetricToolFactory

object MetricDispatcher {

    private val newRelicAnalyticTool by lazy {
        NewRelicMetricToolFactory.createTool()
    }

    private val firebaseAnalyticTool by lazy {
        FirebaseMetricToolFactory.createTool()
    }

    fun dispatch(callback: MetricSendCallback, metric: Metric) {
        Logger.log("Dispatching a metric -> ${metric::class.simpleName} (v2)")
        Logger.log("Remote config metric NewRelic -> ${RemoteConfig.isNewRelicEnabled} (v2)")
        val connectionType = Network.currentConnectionType()
        // The network description is only reported for mobile data connections
        val networkType = Network.currentNetworkPreference().description.takeIf {
            connectionType == ConnectionType.CONNECTION_TYPE_GPRS
        }
        val metricEvent = metric.generateMetricEvent(connectionType.name, networkType)
        val sentToNewRelic =
            if (RemoteConfig.isNewRelicEnabled && metric.sendToNewRelic) {
                Logger.log("Dispatching to New Relic (v2)")
                dispatchNewRelic(metricEvent)
            } else false
        callback.onMetricSent(metric, sentToNewRelic)
    }

    internal fun dispatchFirebase(event: MetricEvent): Boolean =
        runCatching {
            firebaseAnalyticTool.sendMetricEvent(event)
        }.onFailure {
            Logger.log("Firebase metric sent error", throwable = it)
        }.getOrNull() ?: false

    internal fun dispatchNewRelic(event: MetricEvent): Boolean =
        runCatching {
            newRelicAnalyticTool.sendMetricEvent(event)
        }.onFailure {
            Logger.log("New Relic metric sent error - Event: ${event.eventName}", throwable = it)
        }.getOrNull() ?: false

    /**
     * Being a fun interface, the callback can be passed as a lambda.
     */
    fun interface MetricSendCallback {
        fun onMetricSent(metric: Metric, sentToNewRelic: Boolean)
    }
}
