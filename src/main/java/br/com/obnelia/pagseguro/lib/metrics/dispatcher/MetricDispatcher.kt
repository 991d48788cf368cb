package br.com.obnelia.pagseguro.lib.metrics.dispatcher

import br.com.obnelia.pagseguro.lib.metrics.api.common.dto.IMetricDto
import br.com.obnelia.pagseguro.lib.metrics.extension.notifyCallback
import br.com.obnelia.pagseguro.lib.metrics.extension.sendByTool
import br.com.obnelia.pagseguro.lib.metrics.log.Logger
import br.com.obnelia.pagseguro.lib.metrics.remoteconfig.RemoteConfig
import br.com.obnelia.pagseguro.lib.metrics.tool.IMetricTool
import br.com.obnelia.pagseguro.lib.metrics.tool.firebase.FirebaseMetricToolFactory
import br.com.obnelia.pagseguro.lib.metrics.tool.newrelic.NewRelicMetricToolFactory
import br.com.obnelia.pagseguro.lib.metrics.tool.report.AuditableMetricTool

/**
 * Class responsible for dispatching the metrics to our metrics providers.
 */
object MetricDispatcher {

    /**
     * Created on the first New Relic dispatch only, so a metric that never goes to New Relic never
     * builds this tool.
     */
    private val newRelicAnalyticTool: IMetricTool by lazy {
        AuditableMetricTool(NewRelicMetricToolFactory.createTool())
    }

    /**
     * Created lazily, the same way as the New Relic tool.
     */
    private val firebaseAnalyticTool: IMetricTool by lazy {
        AuditableMetricTool(FirebaseMetricToolFactory.createTool())
    }

    /**
     * Interface that should be implemented to receive the callback of when the
     * metric was send to New Relic and/or Firebase.
     */
    interface MetricSendCallback<MetricType : IMetricDto> {
        /**
         * Method that is called when the [metric] is send to New Relic.
         *
         * @param metric Metric that was send to New Relic
         */
        fun onMetricSendToNewRelic(metric: MetricType)

        /**
         * Method that is called when the [metric] is send to Firebase.
         *
         * @param metric Metric that was send to Firebase
         */
        fun onMetricSendToFirebase(metric: MetricType)
    }

    /**
     * Method used to dispatch our metrics to New Relic and/or Firebase, depending
     * on the configuration sent for that metric.
     *
     * @param callback
     *          A callback object that will receive a call when the metric is send to New Relic
     *          and/or Firebase
     * @param metric
     *          The metric that should be really dispatched
     */
    fun <MetricType : IMetricDto> dispatch(callback: MetricSendCallback<MetricType>, metric: MetricType) {
        Logger.log("Dispatching a metric -> ${metric::class.simpleName}")
        Logger.log("Remote config metric NewRelic -> ${RemoteConfig.isNewRelicEnabled}")
        Logger.log("Remote config metric Firebase -> ${RemoteConfig.isFirebaseEnabled}")
        // Both the remote switch and the metric's own flag must be true. If either is false, New
        // Relic is skipped.
        if (RemoteConfig.isNewRelicEnabled && metric.sendToNewRelic) {
            Logger.log("Dispatching to New Relic")
            dispatchNewRelic(metric, callback)
        }
        // This check is independent of the New Relic one, so a metric can go to both tools, one,
        // or neither.
        if (RemoteConfig.isFirebaseEnabled && metric.sendToFirebase) {
            Logger.log("Dispatching to Firebase")
            dispatchFirebase(metric, callback)
        }
    }

    /**
     * Method that processes the received metric and send it to Firebase
     *
     * @param metric
     *          The metric data that will be send to Firebase
     * @param callback
     *          Callback that will be notified when the metric is sent
     */
    @Suppress("TooGenericExceptionCaught")
    internal fun <MetricType : IMetricDto> dispatchFirebase(
        metric: MetricType,
        callback: MetricSendCallback<MetricType>
    ) {
        // Any exception from building the tool, generating events, sending or the callback is
        // swallowed and the result dropped. If something throws before notifyCallback, the
        // callback is not called.
        runCatching {
            // Get the firebase events and send them, notifying the callback with the provided metric
            metric.generateFirebaseMetricEvents().sendByTool(firebaseAnalyticTool::sendMetricEvent).notifyCallback(
                metric,
                callback::onMetricSendToFirebase
            )
        }
    }

    /**
     * Method that processes the received metric and send it to New Relic
     *
     * @param metric
     *          The metric data that will be send to New Relic
     * @param callback
     *          Callback that will be notified when the metric is sent
     */
    @Suppress("TooGenericExceptionCaught")
    internal fun <MetricType : IMetricDto> dispatchNewRelic(
        metric: MetricType,
        callback: MetricSendCallback<MetricType>
    ) {
        // Failures here are swallowed too, so a New Relic error never stops the Firebase step that
        // dispatch runs next.
        runCatching {
            // Get the newrelic events and send them, notifying the callback with the provided metric
            metric.generateNewRelicMetricEvents().sendByTool(newRelicAnalyticTool::sendMetricEvent).notifyCallback(
                metric,
                callback::onMetricSendToNewRelic
            )
        }
    }
}
