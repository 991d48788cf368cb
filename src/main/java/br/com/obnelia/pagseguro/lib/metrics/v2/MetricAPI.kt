/*
 * Records metrics by emitting them into a shared flow whose collector, started on construction,
 * converts each one to a Metric and inserts it through a repository from GlobalScope. Each record
 * call first checks the smart-POS remote switch, then emits and asks the background scheduler to
 * schedule all its work. Reads of stored metrics go to the repository directly.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2

import br.com.obnelia.pagseguro.lib.inject.factory.InjectFactory
import br.com.obnelia.pagseguro.lib.inject.global.GlobalScope
import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.v2.exception.MetricException
import br.com.obnelia.pagseguro.lib.metrics.v2.log.Logger
import br.com.obnelia.pagseguro.lib.metrics.v2.model.Metric
import br.com.obnelia.pagseguro.lib.metrics.v2.model.MetricDto
import br.com.obnelia.pagseguro.lib.metrics.v2.model.toMetric
import br.com.obnelia.pagseguro.lib.metrics.v2.model.toMetricDto
import br.com.obnelia.pagseguro.lib.metrics.v2.remoteconfig.RemoteConfig
import br.com.obnelia.pagseguro.lib.metrics.v2.scheduler.BackgroundSchedulerFactory
import br.com.obnelia.pagseguro.lib.metrics.v2.scheduler.IBackgroundScheduler
import br.com.obnelia.pagseguro.lib.model.extension.isSmartpos
import java.util.concurrent.CancellationException
import kotlin.reflect.typeOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class MetricAPI(
    scope: CoroutineScope = CoroutineScope(Dispatchers.Default + Job())
) : IMetricAPI {
    companion object {
        /**
         * Builds a new MetricAPI on every call, each with its own scope, flow and collector.
         */
        fun getInstance(): IMetricAPI = MetricAPI()
    }

    // Resolved from the global injection scope on first use
    private val repository: MetricRepository by lazy {
        val factory: InjectFactory = GlobalScope
        factory.getInstance(
            object : FullInjectType<MetricRepository>(typeOf<MetricRepository>()) {}.type
        ) as MetricRepository
    }
    /**
     * Emitters suspend only when 110 items are waiting for a slow collector; the 10 replayed items
     * let the collector, which subscribes asynchronously, still see metrics emitted before it
     * started.
     */
    private val metricFlow = MutableSharedFlow<MetricDto>(
        replay = 10,
        extraBufferCapacity = 100,
        onBufferOverflow = BufferOverflow.SUSPEND
    )

    private val scheduler: IBackgroundScheduler by lazy {
        Logger.log("Creating scheduler (v2)")
        BackgroundSchedulerFactory.createScheduler()
    }

    init {
        // Runs on the scope's dispatcher (Default unless a scope is passed in), so inserts happen
        // off the caller's coroutine and recordEvent returns once the emit is buffered.
        metricFlow.onEach { metric ->
            try {
                onMetricReceived(metric)
            } catch (e: CancellationException) {
                throw e
            } catch (error: Exception) {
                Logger.log("Fail to handle a metric received", throwable = error)
            }
        }.catch { error ->
            Logger.log("Fail to handle a metric received", throwable = error)
        }.launchIn(scope)
    }

    override suspend fun recordEvent(metric: MetricDto) {
        Logger.log("recordEvent -> saving metric (v2)")
        internalRecord { metricFlow.emit(metric) }
        Logger.log("recordEvent -> metric saved (v2)")
    }

    override suspend fun getLocalMetricsEventList(): List<MetricDto> {
        Logger.log("recordEvent -> get metric (v2)")
        // Only metrics the collector has already inserted are returned; ones still buffered in
        // metricFlow are not yet in the repository.
        return repository
            .getLocalMetrics()
            .map(Metric::toMetricDto)
            .also {
                Logger.log("recordEvent -> get saved (v2)")
            }
    }

    private suspend fun internalRecord(emitBlock: suspend () -> Unit) {
        // When isSmartpos() is true and RemoteConfig.isLibEnabled is false, the metric is dropped
        // and the current sender worker is cancelled; otherwise the emit is followed by
        // scheduling.
        if (isSmartpos() && !RemoteConfig.isLibEnabled) {
            scheduler.cancelSenderCurrentWorker()
            Logger.log("The LibMetrics (v2) was disabled. Nothing to do.")
        } else {
            emitBlock()
            // Scheduling runs after every recorded metric, not only the first one.
            scheduleBackground()
        }
    }

    private fun scheduleBackground() {
        scheduler.scheduleAll()
    }

    /**
     * Called by the flow collector in init for each emitted metric.
     */
    @Throws(MetricException::class, CancellationException::class)
    internal suspend fun onMetricReceived(metric: MetricDto) {
        Logger.log("Metric received -> ${metric::class.simpleName} (v2)")
        repository.insert(metric.toMetric())
    }
}
