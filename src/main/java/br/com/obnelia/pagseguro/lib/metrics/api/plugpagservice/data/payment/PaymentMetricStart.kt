/*
 * Payment request fields and the calling app's AppInformation, with the start time read at
 * construction.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.payment

import br.com.obnelia.pagseguro.lib.device.clock.Clock
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.AppInformation

/** Opens a new payment: its id is renewed before it and kept for every later payment metric. */
data class PaymentMetricStart(
    val type: Int?,
    val amount: Int?,
    val installmentType: Int?,
    val installments: Int?,
    val userReference: String?,
    val printReceipt: Boolean?,
    val printerDialogMaxTimeShowPopUp: Int?,
    val paymentCarne: Boolean?,
    val appInformation: AppInformation,
    val appName: String?,
    val appVersion: String?,
    val timeMetricStart: Long = Clock.currentTimeMillis()
) : PaymentMetric() {
    /**
     * PaymentMetricStep, PaymentMetricUpdate, PaymentMetricResult and PaymentMetricTerminalError
     * do not override this hook.
     */
    override fun shouldClearUniqueIdBefore(): Boolean = true
}
