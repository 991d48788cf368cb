/*
 * A named payment step timed at construction; idStepMetric is internal, mutable and starts null.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.payment

import br.com.obnelia.pagseguro.lib.device.clock.Clock

data class PaymentMetricStep(
    val transactionStep: String,
    val timeMetricStep: Long = Clock.currentTimeMillis(),
    internal var idStepMetric: Long? = null
) : PaymentMetric()
