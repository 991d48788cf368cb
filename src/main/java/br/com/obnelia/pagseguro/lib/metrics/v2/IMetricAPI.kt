/*
 * Both operations are suspend functions, so they must be called from a coroutine or from another
 * suspend function.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2

import br.com.obnelia.pagseguro.lib.metrics.v2.model.MetricDto

/**
 * Records metrics (v2) and reads back the ones kept only on the device.
 */
interface IMetricAPI {
    suspend fun recordEvent(metric: MetricDto)

    suspend fun getLocalMetricsEventList(): List<MetricDto>
}
