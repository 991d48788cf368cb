/*
 * Buffers metrics in a shared flow that a coroutine, started when the object is built, collects
 * and hands one at a time to the subclass's onMetricReceived. Both record methods check
 * RemoteConfig.isLibEnabled first, then emit into the flow, then ask a lazily created background
 * scheduler to schedule all work. recordEvent suspends while the buffer is full, while
 * tryRecordEvent runs inside the scope and does not wait.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.common

import br.com.obnelia.pagseguro.lib.metrics.api.common.data.IMetric
import br.com.obnelia.pagseguro.lib.metrics.exception.MetricException
import br.com.obnelia.pagseguro.lib.metrics.log.Logger
import br.com.obnelia.pagseguro.lib.metrics.remoteconfig.RemoteConfig
import br.com.obnelia.pagseguro.lib.metrics.scheduler.BackgroundSchedulerFactory
import br.com.obnelia.pagseguro.lib.metrics.scheduler.IBackgroundScheduler

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Base Metric API used to centralize how we are going to deal with a new metric,
 * scheduling the respective background handler.
 */
abstract class BaseMetricAPI<T : IMetric>(
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default + Job())
) : IMetricAPI<T> {

    /**
     * With the collector subscribed, up to 110 values (10 replay plus 100 extra) can wait before
     * emit suspends. Before the collector subscribes, only the last 10 are kept, so an eleventh
     * early metric pushes out the first.
     */
    internal val metricFlow = MutableSharedFlow<T>(
        replay = 10,
        extraBufferCapacity = 100,
        onBufferOverflow = BufferOverflow.SUSPEND
    )

    private val scheduler: IBackgroundScheduler by lazy {
        BackgroundSchedulerFactory.createScheduler()
    }

    init {
        // Collection starts at construction. A failure handling one metric is logged and
        // collection continues with the next metric.
        metricFlow
            .onEach { metric ->
                try {
                    onMetricReceived(metric)
                } catch (e: CancellationException) {
                    // Rethrown so that cancelling the scope stops collection instead of being
                    // logged as a metric failure.
                    throw e
                } catch (e: Exception) {
                    Logger.log("Fail to handle a metric received", error = e)
                }
            }
            .catch { e -> Logger.log("Fail to handle a metric received", error = e) }
            .launchIn(scope)
    }

    override suspend fun recordEvent(metric: T) {
        internalRecord {
            metricFlow.emit(metric)
        }
    }

    /**
     * tryEmit returns false when the buffer is full and that result is ignored, so such a metric
     * is lost.
     */
    override fun tryRecordEvent(metric: T) {
        scope.launch {
            internalRecord {
                metricFlow.tryEmit(metric)
            }
        }
    }

    private suspend fun internalRecord(emitBlock: suspend () -> Unit) {
        // When disabled, nothing is emitted and no background work is scheduled.
        if (RemoteConfig.isLibEnabled.not()) {
            Logger.log("The LibMetrics was disabled. Nothing to do.")
            return
        }

        emitBlock()

        scheduleBackground()
    }

    private fun scheduleBackground() {
        scheduler.scheduleAll()
    }

    @Throws(MetricException::class, CancellationException::class)
    internal abstract suspend fun onMetricReceived(metric: T)
}
