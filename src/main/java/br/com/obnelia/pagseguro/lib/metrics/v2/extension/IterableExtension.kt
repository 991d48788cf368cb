/*
 * Logs each metric and passes it to MetricDispatcher with the same callback, one at a time in
 * iteration order.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.extension

import br.com.obnelia.pagseguro.lib.metrics.v2.dispatcher.MetricDispatcher
import br.com.obnelia.pagseguro.lib.metrics.v2.log.Logger
import br.com.obnelia.pagseguro.lib.metrics.v2.model.Metric

fun Iterable<Metric>.dispatch(callback: MetricDispatcher.MetricSendCallback) {
    forEach {
        Logger.log("dispatch -> dispatching metric = $it (v2)")
        MetricDispatcher.dispatch(callback, it)
    }
}
