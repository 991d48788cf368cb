/*
 * T ties each API to one marker interface, such as IPlugPagServiceMetric or IOnboardingMetric.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.common

import br.com.obnelia.pagseguro.lib.metrics.api.common.data.IMetric

/** Records metrics of one family; [tryRecordEvent] does not suspend. */
interface IMetricAPI<T : IMetric> {
    suspend fun recordEvent(metric: T)

    fun tryRecordEvent(metric: T)
}
