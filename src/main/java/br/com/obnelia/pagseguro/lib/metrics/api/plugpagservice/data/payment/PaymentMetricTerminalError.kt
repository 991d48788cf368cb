package br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.payment

import br.com.obnelia.pagseguro.lib.device.clock.Clock

/** The terminal's state and error codes in the payment; every field may be absent. */
data class PaymentMetricTerminalError(
    val batteryLevel: Double? = null,
    val hsmKeyExchanged: Int? = null,
    val idSimCard: String? = null,
    val nsuTerminal: String? = null,
    val operatorName: String? = null,
    val captureMode: String? = null,
    val tcpCommState: String? = null,
    val modemConnState: String? = null,
    val connChannel: String? = null,
    val ppError: Int? = null,
    val aError: Int? = null,
    val bcError: Int? = null,
    val bcFunc: String? = null,
    val linuxError: Int? = null,
    val libSwitchError: Int? = null,
    val switchError: Int? = null,
    val mobileError: Int? = null,
    val acquirerError: Int? = null,
    val terminalKeyIndex: String? = null,
    val terminalKey: String? = null,
    val timeMetricTerminalError: Long = Clock.currentTimeMillis()
) : PaymentMetric()
