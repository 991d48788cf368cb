/*
 * Holds one payment's printer and establishment result values as an immutable record keyed by the
 * non-null idPayment, with every other field nullable. The data class supplies equals, hashCode
 * and copy over all twelve fields, and only toString is overridden.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

data class TablePaymentMetricPrint(
    val idPayment: String,
    val printerResult: Int?,
    val printerErrorMessage: String?,
    val printerErrorCode: String?,
    val resultEstablishment: Int?,
    val errorCodeEstablishment: String?,
    val errorMessageEstablishment: String?,
    val ppPhoneNumber: String?,
    val receiptOption: String?,
    val prePrinterFailed: Boolean?,
    val prePrinterEnabled: Boolean?,
    val timeMetricPrint: Long?
) {
    /**
     * Prints one labelled line per field. trimMargin drops each line's indentation through the
     * pipe, and a null field prints as the text null.
     */
    override fun toString(): String = """
    |TablePaymentMetricPrint [
    |  idPayment: $idPayment
    |  printerResult: $printerResult
    |  printerErrorMessage: $printerErrorMessage
    |  printerErrorCode: $printerErrorCode
    |  resultEstablishment: $resultEstablishment
    |  errorCodeEstablishment: $errorCodeEstablishment
    |  errorMessageEstablishment: $errorMessageEstablishment
    |  ppPhoneNumber: $ppPhoneNumber
    |  receiptOption: $receiptOption
    |  prePrinterFailed: $prePrinterFailed
    |  prePrinterEnabled: $prePrinterEnabled
    |  timeMetricPrint: $timeMetricPrint
    |]
    """.trimMargin()
}
