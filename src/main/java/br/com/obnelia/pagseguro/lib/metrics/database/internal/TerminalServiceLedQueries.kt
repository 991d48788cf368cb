/*
 * Declares the SQLDelight queries for LED-command metrics, keyed by the idLedCommand string. They
 * follow the same pattern as the beep queries: link the id to an idMetric, then insert the start
 * and the result separately. The joined select returns both halves, and the argument-free clear
 * and resolve calls cover the whole LED tables.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

internal interface TerminalServiceLedQueries : Transacter {
  /**
   * The mapper has 22 columns, and its last argument is named duration where SelectLedMetricToSend
   * names it durationCommand. Columns match by position, not by name.
   */
  fun <T : Any> selectLedMetricToSend(mapper: (
    idLedCommand: String,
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
    timeout: Int?,
    led: String?,
    operationName: String?,
    terminalServiceResult: Int?,
    errorCode: String?,
    message: String?,
    hasErrorDeliver: Boolean?,
    busySafeService: Boolean?,
    timeMetricResult: Long?,
    duration: Long?
  ) -> T): Query<T>
  fun selectLedMetricToSend(): Query<SelectLedMetricToSend>
  fun selectLastRowIdFromLedMetricData(): Query<Long>
  fun insertLedMetricData(idLedCommand: String, idMetric: Long)
  fun insertTableLedStartMetric(
    idLedCommand: String,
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
   * The single led string is the only LED-specific field. result here is exposed as
   * terminalServiceResult when rows are read back.
   */
  fun insertTableLedResultMetric(
    idLedCommand: String,
    timeout: Int?,
    led: String?,
    operationName: String?,
    result: Int?,
    errorCode: String?,
    message: String?,
    hasErrorDeliver: Boolean?,
    busySafeService: Boolean?,
    timeMetricResult: Long?
  )
  fun clearIncompleteMetricLed()
  fun resolveLedMetricsWithoutResult()
  fun resolveLedMetricsWithoutStart()
}
