/*
 * Stores beep terminal-service metrics in three linked tables and reads back finished ones for
 * sending, using SQLDelight over a SqlDriver. A beep is linked to a generic metric row by
 * insertBeepMetricData, and its start and result details go in through the two insertTable
 * methods. selectBeepMetricToSend inner-joins all three tables, so a beep is returned only once
 * both its start row and its result row exist. The two resolve methods fill in a missing half with
 * placeholder values for beeps at least five minutes old, and clearIncompleteMetricBeep deletes
 * metrics whose beep has neither half. Each write then calls notifyQueries so that observers of
 * the affected select queries re-run them.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal.LibMetrics

import br.com.obnelia.pagseguro.lib.metrics.database.internal.SelectBeepMetricToSend
import br.com.obnelia.pagseguro.lib.metrics.database.internal.TerminalServiceBeepQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

/**
 * Shares the SqlDriver with TransacterImpl, so the notifyQueries calls below run inside any
 * transaction the caller opened. The database reference is used only to reach the listener lists
 * of this and the other query classes when notifying.
 */
internal class TerminalServiceBeepQueriesImpl(
  private val database: EventMetricDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), TerminalServiceBeepQueries {
  /**
   * Holds the live Query objects created from selectBeepMetricToSend that currently have
   * listeners; notifyQueries walks this list to tell them the data changed. Being copy-on-write,
   * it can be iterated while listeners are added or removed.
   */
  internal val selectBeepMetricToSend: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for selectLastRowIdFromBeepMetricData, which only insertBeepMetricData notifies.
   */
  internal val selectLastRowIdFromBeepMetricData: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Hands each result row to the caller's mapper by column position, so the index order in the
   * lambda must match the SELECT list. Columns 2, 3, 19 and 20 are stored as 0/1 integers and
   * become Booleans by comparing with 1, and columns 12, 13 and 16 are narrowed from Long to Int.
   * The first four columns are read with !!, so a NULL there throws. durationCommand is result
   * time minus start time, for example 1,500 − 1,200 = 300; if either time is NULL, as after a
   * resolve method inserted a placeholder, SQLite yields NULL. The age filter turns metricTime
   * from milliseconds into seconds before comparing, so a row qualifies only once it is at least
   * five minutes old in UTC.
   */
  override fun <T : Any> selectBeepMetricToSend(mapper: (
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
  ) -> T): Query<T> = Query(853670226, selectBeepMetricToSend, driver, "TerminalServiceBeep.sq",
      "selectBeepMetricToSend",
      """
      |SELECT TableBeepMetricData.idBeepCommand,
      |       TableMetricData.idMetric,
      |       sendToFirebase,
      |       sendToNewRelic,
      |       operationServiceName,
      |       terminalServiceCommand,
      |       timeMetricStart,
      |       appTerminalServiceVersion,
      |       timeBindedService,
      |       appBindedVersion,
      |       appBindedName,
      |       appWrapperVersion,
      |       timeout,
      |       beepDuration,
      |       beepFrequency,
      |       operationName,
      |       terminalServiceResult,
      |       errorCode,
      |       message,
      |       hasErrorDeliver,
      |       busySafeService,
      |       timeMetricResult,
      |    (SELECT result.timeMetricResult - start.timeMetricStart) AS "durationCommand"
      |FROM TableMetricData
      |INNER JOIN TableBeepMetricData
      |    ON TableBeepMetricData.idMetric = TableMetricData.idMetric
      |INNER JOIN TableBeepStartMetric AS start
      |    ON start.idBeepCommand = TableBeepMetricData.idBeepCommand
      |INNER JOIN TableBeepResultMetric AS result
      |    ON result.idBeepCommand = TableBeepMetricData.idBeepCommand
      |WHERE TableMetricData.metricType = "TS_BEEP"
      |    AND (TableMetricData.sendToFirebase = 1 OR TableMetricData.sendToNewRelic = 1)
      |    AND datetime(TableMetricData.metricTime/1000, 'unixepoch') <= datetime('now', '-5 minutes')
      """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!! == 1L,
      cursor.getLong(3)!! == 1L,
      cursor.getString(4),
      cursor.getString(5),
      cursor.getLong(6),
      cursor.getString(7),
      cursor.getLong(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getLong(12)?.toInt(),
      cursor.getLong(13)?.toInt(),
      cursor.getString(14),
      cursor.getString(15),
      cursor.getLong(16)?.toInt(),
      cursor.getString(17),
      cursor.getString(18),
      cursor.getLong(19)?.let { it == 1L },
      cursor.getLong(20)?.let { it == 1L },
      cursor.getLong(21),
      cursor.getLong(22)
    )
  }

  /**
   * Convenience overload that passes every mapped column unchanged, in the same order, to the
   * SelectBeepMetricToSend constructor.
   */
  override fun selectBeepMetricToSend(): Query<SelectBeepMetricToSend> =
      selectBeepMetricToSend { idBeepCommand, idMetric, sendToFirebase, sendToNewRelic,
      operationServiceName, terminalServiceCommand, timeMetricStart, appTerminalServiceVersion,
      timeBindedService, appBindedVersion, appBindedName, appWrapperVersion, timeout, beepDuration,
      beepFrequency, operationName, terminalServiceResult, errorCode, message, hasErrorDeliver,
      busySafeService, timeMetricResult, durationCommand ->
    SelectBeepMetricToSend(
      idBeepCommand,
      idMetric,
      sendToFirebase,
      sendToNewRelic,
      operationServiceName,
      terminalServiceCommand,
      timeMetricStart,
      appTerminalServiceVersion,
      timeBindedService,
      appBindedVersion,
      appBindedName,
      appWrapperVersion,
      timeout,
      beepDuration,
      beepFrequency,
      operationName,
      terminalServiceResult,
      errorCode,
      message,
      hasErrorDeliver,
      busySafeService,
      timeMetricResult,
      durationCommand
    )
  }

  /**
   * last_insert_rowid() in SQLite gives the rowid of the most recent successful insert on this
   * connection, whatever table it went into; it is repeated once per table row and LIMIT 1 keeps
   * one. With TableBeepMetricData empty the query returns no row at all.
   */
  public override fun selectLastRowIdFromBeepMetricData(): Query<Long> = Query(-833735584,
      selectLastRowIdFromBeepMetricData, driver, "TerminalServiceBeep.sq",
      "selectLastRowIdFromBeepMetricData",
      "SELECT last_insert_rowid() FROM TableBeepMetricData LIMIT 1") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Links a beep command id to an existing metric id. This link row is what every other query
   * joins through.
   */
  override fun insertBeepMetricData(idBeepCommand: String, idMetric: Long) {
    // INSERT OR IGNORE makes a row that breaks a table constraint be skipped without error, so
    // calling again with the same values has no effect.
    driver.execute(277670678, """
        |INSERT OR IGNORE
        |INTO TableBeepMetricData (idBeepCommand, idMetric)
        |VALUES (?, ?)
        """.trimMargin(), 2) {
          bindString(1, idBeepCommand)
          bindLong(2, idMetric)
        }
    // Both select queries read TableBeepMetricData, so both listener lists are told to re-run.
    notifyQueries(277670678) { database.terminalServiceBeepQueries.selectLastRowIdFromBeepMetricData +
          database.terminalServiceBeepQueries.selectBeepMetricToSend }
  }

  /**
   * Records the start side of a beep; nullable parameters are bound as SQL NULL.
   */
  override fun insertTableBeepStartMetric(
    idBeepCommand: String,
    operationServiceName: String?,
    terminalServiceCommand: String?,
    timeMetricStart: Long?,
    appTerminalServiceVersion: String?,
    timeBindedService: Long?,
    appBindedVersion: String?,
    appBindedName: String?,
    appWrapperVersion: String?
  ) {
    // Bind indices 1 to 9 follow the column order in the statement, and the 9 passed to execute is
    // the number of parameters.
    driver.execute(-1108357564, """
        |INSERT OR IGNORE
        |INTO TableBeepStartMetric (
        |    idBeepCommand,
        |    operationServiceName,
        |    terminalServiceCommand,
        |    timeMetricStart,
        |    appTerminalServiceVersion,
        |    timeBindedService,
        |    appBindedVersion,
        |    appBindedName,
        |    appWrapperVersion
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 9) {
          bindString(1, idBeepCommand)
          bindString(2, operationServiceName)
          bindString(3, terminalServiceCommand)
          bindLong(4, timeMetricStart)
          bindString(5, appTerminalServiceVersion)
          bindLong(6, timeBindedService)
          bindString(7, appBindedVersion)
          bindString(8, appBindedName)
          bindString(9, appWrapperVersion)
        }
    // Only selectBeepMetricToSend reads this table, so it is the only query notified.
    notifyQueries(-1108357564) { database.terminalServiceBeepQueries.selectBeepMetricToSend }
  }

  /**
   * Records the result side of a beep; its timeMetricResult is later subtracted from the start
   * time to give durationCommand.
   */
  public override fun insertTableBeepResultMetric(
    idBeepCommand: String,
    timeout: Int?,
    beepDuration: Int?,
    beepFrequency: String?,
    operationName: String?,
    terminalServiceResult: Int?,
    errorCode: String?,
    message: String?,
    hasErrorDeliver: Boolean?,
    busySafeService: Boolean?,
    timeMetricResult: Long?
  ) {
    // Also INSERT OR IGNORE, so a conflicting result row is dropped rather than replacing the
    // stored one.
    driver.execute(-819193637, """
        |INSERT OR IGNORE
        |INTO TableBeepResultMetric (
        |    idBeepCommand,
        |    timeout,
        |    beepDuration,
        |    beepFrequency,
        |    operationName,
        |    terminalServiceResult,
        |    errorCode,
        |    message,
        |    hasErrorDeliver,
        |    busySafeService,
        |    timeMetricResult
        |    ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 11) {
          bindString(1, idBeepCommand)
          // Int values are widened to Long for binding and come back through getLong(...).toInt()
          // in the select mapper.
          bindLong(2, timeout?.toLong())
          bindLong(3, beepDuration?.toLong())
          bindString(4, beepFrequency)
          bindString(5, operationName)
          bindLong(6, terminalServiceResult?.toLong())
          bindString(7, errorCode)
          bindString(8, message)
          // Booleans are stored as 1 or 0, and null stays NULL, matching the == 1L check in the
          // mapper.
          bindLong(9, hasErrorDeliver?.let { if (it) 1L else 0L })
          bindLong(10, busySafeService?.let { if (it) 1L else 0L })
          bindLong(11, timeMetricResult)
        }
    // Only the beep select query reads TableBeepResultMetric, so only its listeners are notified.
    notifyQueries(-819193637) { database.terminalServiceBeepQueries.selectBeepMetricToSend }
  }

  /**
   * Finds beep links with neither a start row nor a result row and deletes the matching rows from
   * TableMetricData. Beeps with only one half are left for the resolve methods.
   */
  override fun clearIncompleteMetricBeep() {
    // The LEFT JOINs keep every link row, and both IS NULL checks then select only those where
    // neither join matched.
    driver.execute(1965192532, """
        |DELETE FROM TableMetricData
        |    WHERE idMetric IN (SELECT metricData.idMetric
        |FROM TableMetricData AS metricData
        |INNER JOIN TableBeepMetricData AS beep
        |    ON metricData.idMetric = beep.idMetric
        |LEFT JOIN TableBeepStartMetric AS start
        |    ON beep.idBeepCommand = start.idBeepCommand
        |LEFT JOIN TableBeepResultMetric AS result
        |    ON beep.idBeepCommand = result.idBeepCommand
        |WHERE start.idBeepCommand IS NULL AND result.idBeepCommand IS NULL)
        """.trimMargin(), 0)
    // Deleting from the shared TableMetricData can change the results of every select query that
    // reads that table, so their listener lists across the database are all notified, not just the
    // beep one.
    notifyQueries(1965192532) { database.plugPagServicePaymentQueries.selectPaymentMetricsToSend +
            database.terminalServicePrinterQueries.selectPrinterMetricToSend +
            database.plugPagTechActivationQueries.selectTechActivationPrintMetricsToSend +
            database.terminalServiceLedQueries.selectLedMetricToSend +
            database.analysisResultQueries.selectAnalysisResultMetricToSend +
            database.terminalServiceMifareQueries.selectMifareMetricToSend +
            database.plugPagManualActivationQueries.selectLastRowIdFromManualActivationMetricData +
            database.onboardingButtonsQueries.selectButtonsMetricToSend +
            database.metricDataQueries.selectLastRowId +
            database.plugPagManualActivationQueries.selectManualActivationMetricsToSend +
            database.plugPagTechActivationQueries.selectTechActivationMetricsToSend +
            database.onboardingStepsQueries.selectStepsMetricToSend +
            database.terminalServiceBeepQueries.selectBeepMetricToSend +
            database.onboardingActivationQueries.selectActivationMetricToSend +
            database.plugPagPagBankActivationQueries.selectPagBankActivationMetricsToSend +
            database.infoSisGenericMetricQueries.selectInfoSisGenericMetricToSend +
            database.onboardingTutorialQueries.selectTutorialMetricToSend +
            database.plugPagPagBankActivationQueries.selectLastRowIdFromPagBankActivationMetricData
            }
  }

  // Adds placeholder result rows for beep metrics older than five minutes that never got a result.
  override fun resolveBeepMetricsWithoutResult() {
    // Plain INSERT, not OR IGNORE, is used; the LEFT JOIN with result.idBeepCommand IS NULL limits
    // the inserts to beeps that have no result row yet, and each matching link row gets exactly
    // one new row. The type, send-flag and five-minute filters match selectBeepMetricToSend, so
    // each filled-in beep becomes visible to that query. timeMetricResult is left NULL, so its
    // durationCommand comes out NULL.
    driver.execute(1492784007, """
        |INSERT INTO TableBeepResultMetric (
        |            idBeepCommand,
        |            timeout,
        |            beepDuration,
        |            beepFrequency,
        |            operationName,
        |            terminalServiceResult,
        |            errorCode,
        |            message,
        |            hasErrorDeliver,
        |            busySafeService,
        |            timeMetricResult)
        |SELECT TableBeepMetricData.idBeepCommand,
        |        -9999,
        |        'FAKE_BEEP_DURATION',
        |        'FAKE_BEEP_FREQUENCY',
        |        'FAKE_OPERATION',
        |        -9999,
        |        'FAKE_ERROR_CODE',
        |        'FAKE_MESSAGE',
        |        1,
        |        1,
        |        NULL
        |FROM TableMetricData
        |INNER JOIN TableBeepMetricData
        |    ON TableBeepMetricData.idMetric = TableMetricData.idMetric
        |INNER JOIN TableBeepStartMetric AS start
        |    ON start.idBeepCommand = TableBeepMetricData.idBeepCommand
        |LEFT JOIN TableBeepResultMetric AS result
        |    ON result.idBeepCommand = TableBeepMetricData.idBeepCommand
        |WHERE TableMetricData.metricType = "TS_BEEP"
        |    AND (TableMetricData.sendToFirebase = 1 OR TableMetricData.sendToNewRelic = 1)
        |    AND result.idBeepCommand IS NULL
        |    AND datetime(TableMetricData.metricTime/1000, 'unixepoch') <= datetime('now', '-5 minutes')
        """.trimMargin(), 0)
    // The placeholder rows complete joins in selectBeepMetricToSend, so its listeners are told to
    // re-run.
    notifyQueries(1492784007) { database.terminalServiceBeepQueries.selectBeepMetricToSend }
  }

  // Adds placeholder start rows for beep metrics older than five minutes that have a result but no start.
  override fun resolveBeepMetricsWithoutStart() {
    // The mirror of the previous method: the inner join on TableBeepResultMetric limits it to
    // beeps whose result already exists. The LEFT JOIN with start.idBeepCommand IS NULL adds a
    // start row only where one is missing. timeMetricStart is NULL, so durationCommand for these
    // beeps is also NULL.
    driver.execute(2127717304, """
        |INSERT INTO TableBeepStartMetric (
        |            idBeepCommand,
        |            operationServiceName,
        |            terminalServiceCommand,
        |            timeMetricStart,
        |            appTerminalServiceVersion,
        |            timeBindedService,
        |            appBindedVersion,
        |            appBindedName,
        |            appWrapperVersion)
        |SELECT TableBeepMetricData.idBeepCommand,
        |        'FAKE_OPERATION_SERVICE_NAME',
        |        'FAKE_TERMINAL_SERVICE_COMMAND',
        |        NULL,
        |        'FAKE_APP_TERMINAL_SERVICE_VERSION',
        |        -9999,
        |        'FAKE_APP_BINDED_VERSION',
        |        'FAKE_APP_BINDED_NAME',
        |        'FAKE_APP_WRAPPER_VERSION'
        |FROM TableMetricData
        |INNER JOIN TableBeepMetricData
        |    ON TableBeepMetricData.idMetric = TableMetricData.idMetric
        |LEFT JOIN TableBeepStartMetric AS start
        |    ON start.idBeepCommand = TableBeepMetricData.idBeepCommand
        |INNER JOIN TableBeepResultMetric AS result
        |    ON result.idBeepCommand = TableBeepMetricData.idBeepCommand
        |WHERE TableMetricData.metricType = "TS_BEEP"
        |    AND (TableMetricData.sendToFirebase = 1 OR TableMetricData.sendToNewRelic = 1)
        |    AND start.idBeepCommand IS NULL
        |    AND datetime(TableMetricData.metricTime/1000, 'unixepoch') <= datetime('now', '-5 minutes')
        """.trimMargin(), 0)
    // Newly completed start and result pairs change the output of selectBeepMetricToSend, so its
    // listeners are notified.
    notifyQueries(2127717304) { database.terminalServiceBeepQueries.selectBeepMetricToSend }
  }
}
