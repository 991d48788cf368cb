package br.com.obnelia.pagseguro.lib.metrics.database.internal

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

/**
 * Declares the SQLDelight queries for printer-command metrics, keyed by the idPrinterCommand
 * string. A command is linked to an idMetric, then its start and result are inserted separately.
 * The joined select returns both halves plus durationCommand, and the argument-free clear and
 * resolve calls cover the printer tables.
 */
internal interface TerminalServicePrinterQueries : Transacter {
  /**
   * The printer-specific fields, printerPath through fileSize, sit between appWrapperVersion and
   * operationName in this 26-column order.
   */
  fun <T : Any> selectPrinterMetricToSend(mapper: (
    idPrinterCommand: String,
    idMetric: Long,
    sendToFirebase: Boolean,
    sendToNewRelic: Boolean,
    operationServiceName: String?,
    terminalServiceCommand: String?,
    timeMetricStart: Long?,
    appTerminalServiceVersion: String?,
    timeBindedService: Long?,
    appBindedVersion: String?,
    appBindedName: String?,
    appWrapperVersion: String?,
    printerPath: String?,
    printerResult: Int?,
    printerMessage: String?,
    printerErrorCode: String?,
    printerStep: Int?,
    fileSize: Long?,
    operationName: String?,
    terminalServiceResult: Int?,
    errorCode: String?,
    message: String?,
    hasErrorDeliver: Boolean?,
    busySafeService: Boolean?,
    timeMetricResult: Long?,
    durationCommand: Long?
  ) -> T): Query<T>
  fun selectPrinterMetricToSend(): Query<SelectPrinterMetricToSend>
  fun selectLastRowIdFromPrinterMetricData(): Query<Long>
  fun insertPrinterMetricData(idPrinterCommand: String, idMetric: Long)
  fun insertTablePrinterStartMetric(
    idPrinterCommand: String,
    operationServiceName: String?,
    terminalServiceCommand: String?,
    timeMetricStart: Long?,
    appTerminalServiceVersion: String?,
    timeBindedService: Long?,
    appBindedVersion: String?,
    appBindedName: String?,
    appWrapperVersion: String?
  )
  /**
   * Two outcomes are stored: printerResult with its message, error code and step from the printer,
   * and result with its errorCode and message from the command. Swapping them moves values into
   * the wrong columns.
   */
  fun insertTablePrinterResultMetric(
    idPrinterCommand: String,
    printerPath: String?,
    printerResult: Int?,
    printerMessage: String?,
    printerErrorCode: String?,
    printerStep: Int?,
    fileSize: Long?,
    operationName: String?,
    result: Int?,
    errorCode: String?,
    message: String?,
    hasErrorDeliver: Boolean?,
    busySafeService: Boolean?,
    timeMetricResult: Long?
  )
  fun clearIncompleteMetricPrinter()
  fun resolvePrinterMetricsWithoutResult()
  fun resolvePrinterMetricsWithoutStart()
}
