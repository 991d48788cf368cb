/*
 * A payment event with action, event code and message; the result, printer step and error fields
 * default to null, and idUpdateMetric is mutable and starts null.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.payment

import br.com.obnelia.pagseguro.lib.device.clock.Clock

data class PaymentMetricUpdate(
    val action: String?,
    val eventCode: Int?,
    val message: String?,
    val result: Int? = null,
    val printerStep: Int? = null,
    val errorCode: String? = null,
    val errorMessage: String? = null,
    val timeMetricUpdate: Long = Clock.currentTimeMillis(),
    internal var idUpdateMetric: Long? = null
) : PaymentMetric()
