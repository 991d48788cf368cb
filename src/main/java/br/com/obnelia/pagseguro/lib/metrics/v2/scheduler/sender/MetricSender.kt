/*
 * Sends the metrics the repository reports as pending, but only when remote config enables the
 * workers. The repository and the update callback are each built once, lazily, on first use. Every
 * call of send re-reads the pending list and hands it to dispatch, together with the one shared
 * callback.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.scheduler.sender

import br.com.obnelia.pagseguro.lib.inject.global.GlobalScope
import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.v2.MetricRepository
import br.com.obnelia.pagseguro.lib.metrics.v2.extension.dispatch
import br.com.obnelia.pagseguro.lib.metrics.v2.log.Logger
import br.com.obnelia.pagseguro.lib.metrics.v2.remoteconfig.RemoteConfig
import kotlin.reflect.typeOf

internal object MetricSender {

    /**
     * One callback instance is reused for every dispatch this object makes.
     */
    private val callback by lazy {
        MetricUpdateCallback()
    }

    // Resolved from the global injection scope on first use.
    private val metricRepository by lazy {
        GlobalScope.getInstance(
            object : FullInjectType<MetricRepository>(typeOf<MetricRepository>()) {}.type
        ) as MetricRepository
    }

    fun send() {
        Logger.log("send -> Starting a MetricSender (v2).")

        // When workers are disabled, send returns before the repository is resolved or queried.
        if (!RemoteConfig.isWorkersEnabled) {
            Logger.log("send -> The LibMetrics (v2) was disabled. Nothing to do.")
            return
        }

        sendMetrics()
        Logger.log("send -> Finishing MetricSender.")
    }

    private fun sendMetrics() {
        metricsToSend.dispatch(callback = callback)
    }

    /**
     * A getter, not a stored value, so every access asks the repository for the current pending
     * list.
     */
    private val metricsToSend get() = metricRepository.getMetricsToSend()
}
