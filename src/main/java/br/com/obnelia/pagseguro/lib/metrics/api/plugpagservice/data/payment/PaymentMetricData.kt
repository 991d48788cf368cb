/*
 * idMetric is a getter over idMetricData, so it takes no part in equals or copy.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.payment

/** Links the metric id to its TableMetricData row. */
data class PaymentMetricData(val idPayment: String, val idMetricData: Long) {
    val idMetric: Long get() = idMetricData
}
