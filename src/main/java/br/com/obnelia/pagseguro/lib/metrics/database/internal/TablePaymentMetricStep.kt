/*
 * Records one timed step of a payment, sharing the idPayment field with TablePaymentMetricStart;
 * only the step name and time may be null.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

data class TablePaymentMetricStep(
    val idStepMetric: Long,
    val idPayment: String,
    val transactionStep: String?,
    val timeMetricStep: Long?
) {

    /**
     * Uses the same one-field-per-line layout as the start record.
     */
    override fun toString(): String {
        return """
        |TablePaymentMetricStep [
        |  idStepMetric: $idStepMetric
        |  idPayment: $idPayment
        |  transactionStep: $transactionStep
        |  timeMetricStep: $timeMetricStep
        |]
        """.trimMargin()
    }
}
