/*
 * Declares the SQLDelight queries for beep-command metrics, all keyed by the idBeepCommand string.
 * insertBeepMetricData links the command to an idMetric of the same type as TableMetricData's key.
 * The start and result are separate inserts, and the joined select yields both halves in one row.
 * The clear and resolve calls take no arguments and work on the whole beep tables.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

internal interface TerminalServiceBeepQueries : Transacter {
  /**
   * The mapper gets 23 columns: the command id and idMetric, then sendToFirebase before
   * sendToNewRelic, the start fields, the result fields, and finally durationCommand. A lambda
   * must keep this order.
   */
  fun <T : Any> selectBeepMetricToSend(mapper: (
    idBeepCommand: String,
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
    beepDuration: Int?,
    beepFrequency: String?,
    operationName: String?,
    terminalServiceResult: Int?,
    errorCode: String?,
    message: String?,
    hasErrorDeliver: Boolean?,
    busySafeService: Boolean?,
    timeMetricResult: Long?,
    durationCommand: Long?
  ) -> T): Query<T>
  fun selectBeepMetricToSend(): Query<SelectBeepMetricToSend>
  fun selectLastRowIdFromBeepMetricData(): Query<Long>
  fun insertBeepMetricData(idBeepCommand: String, idMetric: Long)
  fun insertTableBeepStartMetric(
    idBeepCommand: String,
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
   * This insert takes result, while selected rows expose the column as terminalServiceResult. No
   * insert here takes durationCommand; it appears only in the select.
   */
  fun insertTableBeepResultMetric(
    idBeepCommand: String,
    timeout: Int?,
    beepDuration: Int?,
    beepFrequency: String?,
    operationName: String?,
    result: Int?,
    errorCode: String?,
    message: String?,
    hasErrorDeliver: Boolean?,
    busySafeService: Boolean?,
    timeMetricResult: Long?
  )
  fun clearIncompleteMetricBeep()
  fun resolveBeepMetricsWithoutResult()
  fun resolveBeepMetricsWithoutStart()
}
