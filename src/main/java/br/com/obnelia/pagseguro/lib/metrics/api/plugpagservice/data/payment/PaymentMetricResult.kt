package br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.payment

import br.com.obnelia.pagseguro.lib.device.clock.Clock

/** The payment's outcome; every field may be absent. */
data class PaymentMetricResult(
    val amountTransactionResult: String? = null,
    val originalAmount: Int? = null,
    val cardApplication: String? = null,
    val cardBrand: String? = null,
    val date: String? = null,
    val message: String? = null,
    val terminalSn: String? = null,
    val time: String? = null,
    val transactionCode: String? = null,
    val transactionId: String? = null,
    val userReferenceTransactionResult: String? = null,
    val carrierName: String? = null,
    val paymentType: String? = null,
    val installmentsTransactionResult: String? = null,
    val errorCode: String? = null,
    val result: Int? = null,
    val readerModel: String? = null,
    val cardHolderNameExt: String? = null,
    val cardHolder: String? = null,
    val cardBin: String? = null,
    val accountBalance: String? = null,
    val cardHolderName: String? = null,
    val hostNsu: String? = null,
    val label: String? = null,
    val nsu: String? = null,
    val autoCode: String? = null,
    val buyerName: String? = null,
    val appIdentification: String? = null,
    val cardHash: String? = null,
    val typeTransaction: String? = null,
    val preAutoDueDate: String? = null,
    val partialPayPartiallyAuthorizedAmount: String? = null,
    val partialPayRemainingAmount: String? = null,
    val timeMetricResult: Long = Clock.currentTimeMillis()
) : PaymentMetric()
