/*
 * Base for payment metrics; idPayment is lateinit, so reading it before the API sets it throws
 * UninitializedPropertyAccessException.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.payment

import br.com.obnelia.pagseguro.lib.metrics.api.common.data.IMetricWithUniqueId
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.IPlugPagServiceMetric

/** Metrics stored together under one [idPayment], which the API sets. */
abstract class PaymentMetric : IPlugPagServiceMetric, IMetricWithUniqueId {
    lateinit var idPayment: String
}
