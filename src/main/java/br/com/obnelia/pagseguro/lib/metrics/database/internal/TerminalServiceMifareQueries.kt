/*
 * Declares the SQLDelight queries for Mifare card-command metrics, keyed by the idMifareCommand
 * string. A command is linked to an idMetric, then its start and result are inserted separately.
 * The result carries card type, key type, remove mode, cid and block numbers or values alongside
 * the common outcome fields. The joined select returns everything in one row, and the
 * argument-free clear and resolve calls cover the Mifare tables.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

internal interface TerminalServiceMifareQueries : Transacter {
  /**
   * The mapper has 29 columns. The four block fields come after timeMetricResult, and the last one
   * is DURATION_COMMAND. No insert takes DURATION_COMMAND, so it comes only from the select.
   */
  fun <T : Any> selectMifareMetricToSend(mapper: (
    idMifareCommand: String,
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
    cardType: String?,
    cardKeyType: String?,
    removeMode: String?,
    cid: String?,
    operationName: String?,
    terminalServiceResult: Int?,
    errorCode: String?,
    message: String?,
    hasErrorDeliver: Boolean?,
    busySafeService: Boolean?,
    timeMetricResult: Long?,
    srcBlockNumber: String?,
    destBlockNumber: String?,
    blockNumber: String?,
    blockValue: String?,
    DURATION_COMMAND: Long?
  ) -> T): Query<T>
  fun selectMifareMetricToSend(): Query<SelectMifareMetricToSend>
  fun selectLastRowIdFromMifareMetricData(): Query<Long>
  fun insertMifareMetricData(idMifareCommand: String, idMetric: Long)
  fun insertTableMifareStartMetric(
    idMifareCommand: String,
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
   * Block numbers and block values are all passed as nullable strings, so a command that touches
   * no block can leave all four null.
   */
  fun insertTableMifareResultMetric(
    idMifareCommand: String,
    timeout: Int?,
    cardType: String?,
    cardKeyType: String?,
    removeMode: String?,
    cid: String?,
    operationName: String?,
    result: Int?,
    errorCode: String?,
    message: String?,
    hasErrorDeliver: Boolean?,
    busySafeService: Boolean?,
    timeMetricResult: Long?,
    srcBlockNumber: String?,
    destBlockNumber: String?,
    blockNumber: String?,
    blockValue: String?
  )
  fun clearIncompleteMetricMifare()
  fun resolveMifareMetricsWithoutStart()
  fun resolveMifareMetricsWithoutResult()
}
