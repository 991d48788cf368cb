/*
 * Records printer and establishment outcomes, the receipt option and pre-printer flags as one kind
 * of payment metric.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.payment

import br.com.obnelia.pagseguro.lib.device.clock.Clock

data class PaymentMetricPrint(
    val printerResult: Int,
    val printerErrorMessage: String,
    val printerErrorCode: String,
    val resultEstablishment: Int,
    val errorCodeEstablishment: String,
    val errorMessageEstablishment: String,
    val ppPhoneNumber: String,
    val receiptOption: String,
    val prePrinterFailed: Boolean,
    val prePrinterEnabled: Boolean,
    val timeMetricPrint: Long = Clock.currentTimeMillis(),
) : PaymentMetric()
