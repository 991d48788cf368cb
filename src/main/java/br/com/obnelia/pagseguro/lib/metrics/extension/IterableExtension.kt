package br.com.obnelia.pagseguro.lib.metrics.extension

import br.com.obnelia.pagseguro.lib.metrics.api.common.dto.IMetricDto
import br.com.obnelia.pagseguro.lib.metrics.dispatcher.MetricDispatcher
import br.com.obnelia.pagseguro.lib.metrics.event.MetricEvent

/** Notifies the callback with the metric passed by parameter when everyone is true. */
internal fun <MetricType: IMetricDto> Iterable<Boolean>.notifyCallback(metric: MetricType,
                                                                       callback: (metricType:MetricType) -> Unit) {
    // all() is true for an empty iterable, so the callback also fires when no results were
    // collected.
    this.all {
        it
    }.run {
        if (this)
            callback(metric)
    }
}

/** Dispatch all list of metrics. */
internal inline fun <MetricType : IMetricDto> Iterable<MetricType>.dispatch(
    callback: MetricDispatcher.MetricSendCallback<MetricType>) {

    // Each metric is dispatched on its own, in iteration order, with the same callback.
    for (element in this) MetricDispatcher.dispatch(callback, element)
}

/** Sends each metric event for tool defined function */
internal fun Iterable<MetricEvent>.sendByTool(sendBlock: (metric: MetricEvent) -> Boolean) =
    map {
        // Every element is passed to sendBlock with no short-circuit, so the result has one
        // Boolean per event, in input order.
        sendBlock(it)
    }
