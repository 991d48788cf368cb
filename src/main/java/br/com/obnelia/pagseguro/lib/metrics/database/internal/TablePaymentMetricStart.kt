/*
 * Holds the values captured when a payment metric starts, as one immutable data class. Only
 * idPayment is non-null; every other field may be null, so a record can be built when a value is
 * absent. Equality, hashing and copy come from the data class, while toString is overridden to
 * print one field per line.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

data class TablePaymentMetricStart(
    val idPayment: String,
    val type: Int?,
    val amount: Int?,
    val installmentType: Int?,
    val installments: Int?,
    val userReference: String?,
    val printReceipt: Boolean?,
    val printerDialogMaxTimeShowPopUp: Int?,
    val paymentCarne: Boolean?,
    val timeMetricStart: Long?,
    val appPlugPagServiceVersion: String?,
    val appBindedVersion: String?,
    val appBindedName: String?,
    val runningCommand: Int?,
    val appWrapperVersion: String?,
    val appName: String?,
    val appVersion: String?,
) {

    /**
     * Replaces the default single-line data-class text; a null field prints as the word null.
     */
    override fun toString(): String {
        // trimMargin strips each line up to and including its leading pipe, so source indentation
        // stays out of the output, and it drops the blank first and last lines.
        return """
        |TablePaymentMetricStart [
        |  idPayment: $idPayment
        |  type: $type
        |  amount: $amount
        |  installmentType: $installmentType
        |  installments: $installments
        |  userReference: $userReference
        |  printReceipt: $printReceipt
        |  printerDialogMaxTimeShowPopUp: $printerDialogMaxTimeShowPopUp
        |  paymentCarne: $paymentCarne
        |  timeMetricStart: $timeMetricStart
        |  appPlugPagServiceVersion: $appPlugPagServiceVersion
        |  appBindedVersion: $appBindedVersion
        |  appBindedName: $appBindedName
        |  runningCommand: $runningCommand
        |  appWrapperVersion: $appWrapperVersion
        |  appName: $appName
        |  appVersion: $appVersion
        |]
        """.trimMargin()
    }
}
