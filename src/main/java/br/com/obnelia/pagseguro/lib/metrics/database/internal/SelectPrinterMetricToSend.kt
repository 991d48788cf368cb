/*
 * Carries one printer metric record, keyed by a printer command id and a numeric metric id. Two
 * boolean flags name the delivery targets, and nullable fields hold values that may be absent. Its
 * toString lists every field on its own line.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

/**
 * As a data class, its equals, hashCode and copy come from all constructor properties. The only
 * non-null values are idPrinterCommand, idMetric and the two send flags.
 */
internal data class SelectPrinterMetricToSend(
    val idPrinterCommand: String,
    val idMetric: Long,
    val sendToFirebase: Boolean,
    val sendToNewRelic: Boolean,
    val operationServiceName: String?,
    val terminalServiceCommand: String?,
    val timeMetricStart: Long?,
    val appTerminalServiceVersion: String?,

    val timeBindedService: Long?,
    val appBindedVersion: String?,
    val appBindedName: String?,
    val appWrapperVersion: String?,
    val printerPath: String?,
    val printerResult: Int?,
    val printerMessage: String?,
    val printerErrorCode: String?,
    val printerStep: Int?,
    val fileSize: Long?,
    val operationName: String?,
    val terminalServiceResult: Int?,
    val errorCode: String?,
    val message: String?,
    val hasErrorDeliver: Boolean?,
    val busySafeService: Boolean?,
    val timeMetricResult: Long?,
    val durationCommand: Long?
) {
    /**
     * Replaces the data class's single-line toString. trimMargin removes each line's leading
     * whitespace and "|" and drops the blank first and last lines, so each field prints as "
     * name: value" and null fields print as "null".
     */
    override fun toString(): String =
        """
  |SelectPrinterMetricToSend [
  |  idPrinterCommand: $idPrinterCommand
  |  idMetric: $idMetric
  |  sendToFirebase: $sendToFirebase
  |  sendToNewRelic: $sendToNewRelic
  |  operationServiceName: $operationServiceName
  |  terminalServiceCommand: $terminalServiceCommand
  |  timeMetricStart: $timeMetricStart
  |  appTerminalServiceVersion: $appTerminalServiceVersion
  |  timeBindedService: $timeBindedService
  |  appBindedVersion: $appBindedVersion
  |  appBindedName: $appBindedName
  |  appWrapperVersion: $appWrapperVersion
  |  printerPath: $printerPath
  |  printerResult: $printerResult
  |  printerMessage: $printerMessage
  |  printerErrorCode: $printerErrorCode
  |  printerStep: $printerStep
  |  fileSize: $fileSize
  |  operationName: $operationName
  |  terminalServiceResult: $terminalServiceResult
  |  errorCode: $errorCode
  |  message: $message
  |  hasErrorDeliver: $hasErrorDeliver
  |  busySafeService: $busySafeService
  |  timeMetricResult: $timeMetricResult
  |  durationCommand: $durationCommand
  |]
  """.trimMargin()
}
