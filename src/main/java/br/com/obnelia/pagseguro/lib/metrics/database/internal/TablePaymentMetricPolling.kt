/*
 * Holds one payment's polling values as an immutable record keyed by the non-null idPayment, with
 * every other field nullable so unset values stay null.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

data class TablePaymentMetricPolling(
    val idPayment: String,
    val pollingInitialDelay: Int?,
    val pollingInterval: Int?,
    val pollingDisplayTimeout: Int?,
    val pollingLoopTime: Int?,
    val pollingResultMessage: String?,
    val timeMetricPooling: Long?
) {
    /**
     * Replaces the data class's one-line toString; trimMargin strips each line's indentation
     * through the leading pipe.
     */
    override fun toString(): String = """
    |TablePaymentMetricPolling [
    |  idPayment: $idPayment
    |  pollingInitialDelay: $pollingInitialDelay
    |  pollingInterval: $pollingInterval
    |  pollingDisplayTimeout: $pollingDisplayTimeout
    |  pollingLoopTime: $pollingLoopTime
    |  pollingResultMessage: $pollingResultMessage
    |  timeMetricPooling: $timeMetricPooling
    |]
    """.trimMargin()
}
