/*
 * Stores and reads LED command metrics across three tables keyed by idLedCommand: a link row tying
 * the command to a shared TableMetricData entry, a start row and a result row.
 * selectLedMetricToSend inner-joins all three, so a metric is returned only once both halves
 * exist, it is at least five minutes old and it has the sendToFirebase or sendToNewRelic flag set.
 * The two resolve methods fill in a missing half with placeholder values so that such metrics can
 * still be selected. clearIncompleteMetricLed deletes metrics that have neither half. Every write
 * then calls notifyQueries on the listener lists of the queries that read the changed tables, so
 * their live queries run again.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal.LibMetrics

import br.com.obnelia.pagseguro.lib.metrics.database.internal.SelectLedMetricToSend
import br.com.obnelia.pagseguro.lib.metrics.database.internal.TerminalServiceLedQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

/**
 * Runs the LED statements on the given driver. It uses database to reach the listener lists of
 * every query set, including those of other metric kinds.
 */
internal class TerminalServiceLedQueriesImpl(
  private val database: EventMetricDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), TerminalServiceLedQueries {
  /**
   * Listeners of live selectLedMetricToSend queries. The insert, resolve and clear methods pass
   * this list to notifyQueries so those queries re-run after the tables change.
   */
  internal val selectLedMetricToSend: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listeners of selectLastRowIdFromLedMetricData queries. Only insertLedMetricData and
   * clearIncompleteMetricLed notify this list.
   */
  internal val selectLastRowIdFromLedMetricData: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Column indexes 0–3 come from NOT NULL reads (!!), and the remaining ones may be null. 0/1
   * integers become Booleans and integer columns meant as Int are narrowed with toInt. The last
   * column is the start-to-result duration in the same unit as the stored times: for a start of
   * 1000 and a result of 1750 it is 750, and it is NULL if either time is NULL. metricTime is
   * divided by 1000 before the 'unixepoch' conversion, so it is treated as milliseconds. A row
   * whose metricTime is 6 minutes in the past passes the filter, and one at 4 minutes does not.
   */
  override fun <T : Any> selectLedMetricToSend(mapper: (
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
  ) -> T): Query<T> = Query(-1624974398, selectLedMetricToSend, driver, "TerminalServiceLed.sq",
      "selectLedMetricToSend", """
  |SELECT TableLedMetricData.idLedCommand,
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
  |       led,
  |       operationName,
  |       terminalServiceResult,
  |       errorCode,
  |       message,
  |       hasErrorDeliver,
  |       busySafeService,
  |       timeMetricResult,
  |    (SELECT result.timeMetricResult - start.timeMetricStart) AS "durationCommand"
  |FROM TableMetricData
  |INNER JOIN TableLedMetricData
  |    ON TableLedMetricData.idMetric = TableMetricData.idMetric
  |INNER JOIN TableLedStartMetric AS start
  |    ON start.idLedCommand = TableLedMetricData.idLedCommand
  |INNER JOIN TableLedResultMetric AS result
  |    ON result.idLedCommand = TableLedMetricData.idLedCommand
  |WHERE TableMetricData.metricType = "TS_LED"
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
      cursor.getString(13),
      cursor.getString(14),
      cursor.getLong(15)?.toInt(),
      cursor.getString(16),
      cursor.getString(17),
      cursor.getLong(18)?.let { it == 1L },
      cursor.getLong(19)?.let { it == 1L },
      cursor.getLong(20),
      cursor.getLong(21)
    )
  }

  /**
   * Maps each row straight into SelectLedMetricToSend. The lambda parameters follow the SELECT
   * column order, so reordering columns in the SQL means reordering them here and in the
   * constructor.
   */
  override fun selectLedMetricToSend(): Query<SelectLedMetricToSend> = selectLedMetricToSend { idLedCommand, idMetric, sendToFirebase, sendToNewRelic, operationServiceName, terminalServiceCommand, timeMetricStart, appTerminalServiceVersion, timeBindedService, appBindedVersion, appBindedName, appWrapperVersion, timeout, led, operationName, terminalServiceResult, errorCode, message, hasErrorDeliver, busySafeService, timeMetricResult, duration ->
    SelectLedMetricToSend(
      idLedCommand,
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
      led,
      operationName,
      terminalServiceResult,
      errorCode,
      message,
      hasErrorDeliver,
      busySafeService,
      timeMetricResult,
      duration
    )
  }

  /**
   * last_insert_rowid() reports the rowid of the latest successful insert on this connection into
   * any table, not only TableLedMetricData. An insert skipped by OR IGNORE leaves it unchanged.
   * With LIMIT 1 at most one row comes back, and none when TableLedMetricData is empty.
   */
  override fun selectLastRowIdFromLedMetricData(): Query<Long> = Query(1597844056, selectLastRowIdFromLedMetricData, driver, "TerminalServiceLed.sq", "selectLastRowIdFromLedMetricData", "SELECT last_insert_rowid() FROM TableLedMetricData LIMIT 1") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * OR IGNORE means a row that breaks a table constraint, such as a repeated key, is skipped
   * silently instead of throwing.
   */
  override fun insertLedMetricData(idLedCommand: String, idMetric: Long) {
    driver.execute(181065708, """
    |INSERT OR IGNORE
    |INTO TableLedMetricData (idLedCommand, idMetric)
    |VALUES (?, ?)
    """.trimMargin(), 2) {
      // Bind indexes are 1-based and follow the order of the ? placeholders.
      bindString(1, idLedCommand)
      bindLong(2, idMetric)
    }
    // Both LED query lists read TableLedMetricData, so both are told to re-run.
    notifyQueries(181065708) { database.terminalServiceLedQueries.selectLedMetricToSend + database.terminalServiceLedQueries.selectLastRowIdFromLedMetricData }
  }

  /**
   * Null arguments are bound as SQL NULL, and OR IGNORE skips a start row that clashes with one
   * already stored.
   */
  override fun insertTableLedStartMetric(
    idLedCommand: String,
    operationServiceName: String?,
    terminalServiceCommand: String?,
    timeMetricStart: Long?,
    appTerminalServiceVersion: String?,
    timeBindedService: Long?,
    appBindedVersion: String?,
    appBindedName: String?,
    appWrapperVersion: String?
  ) {
    driver.execute(232768988, """
    |INSERT OR IGNORE
    |INTO TableLedStartMetric (
    |    idLedCommand,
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
      bindString(1, idLedCommand)
      bindString(2, operationServiceName)
      bindString(3, terminalServiceCommand)
      bindLong(4, timeMetricStart)
      bindString(5, appTerminalServiceVersion)
      bindLong(6, timeBindedService)
      bindString(7, appBindedVersion)
      bindString(8, appBindedName)
      bindString(9, appWrapperVersion)
    }
    // Only the main select reads TableLedStartMetric, so only its listeners are notified.
    notifyQueries(232768988) { database.terminalServiceLedQueries.selectLedMetricToSend }
  }

  /**
   * Records the result half of an LED command. Once the start and link rows also exist,
   * selectLedMetricToSend can return the metric.
   */
  override fun insertTableLedResultMetric(
    idLedCommand: String,
    timeout: Int?,
    led: String?,
    operationName: String?,
    terminalServiceResult: Int?,
    errorCode: String?,
    message: String?,
    hasErrorDeliver: Boolean?,
    busySafeService: Boolean?,
    timeMetricResult: Long?
  ) {
    driver.execute(2101023811, """
    |INSERT OR IGNORE
    |INTO TableLedResultMetric (
    |    idLedCommand,
    |    timeout,
    |    led,
    |    operationName,
    |    terminalServiceResult,
    |    errorCode,
    |    message,
    |    hasErrorDeliver,
    |    busySafeService,
    |    timeMetricResult
    |    ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
    """.trimMargin(), 10) {
      bindString(1, idLedCommand)
      // Int values are widened to Long because the driver binds integers only as Long.
      bindLong(2, timeout?.toLong())
      bindString(3, led)
      bindString(4, operationName)
      bindLong(5, terminalServiceResult?.toLong())
      bindString(6, errorCode)
      bindString(7, message)
      // Booleans are stored as 1/0 and null stays NULL. This is the inverse of the == 1L reads in
      // the select mapper.
      bindLong(8, hasErrorDeliver?.let { if (it) 1L else 0L })
      bindLong(9, busySafeService?.let { if (it) 1L else 0L })
      bindLong(10, timeMetricResult)
    }
    notifyQueries(2101023811) { database.terminalServiceLedQueries.selectLedMetricToSend }
  }

  /**
   * Targets metrics that have a link row but neither a start nor a result row, using LEFT JOINs
   * where both sides are NULL. Unlike the resolve methods, it does not check metricType, the send
   * flags or age, so a metric inserted moments ago with no halves yet is also removed.
   */
  override fun clearIncompleteMetricLed() {
    driver.execute(-1932541264, """
    |DELETE FROM TableMetricData
    |    WHERE idMetric IN (SELECT metricData.idMetric
    |FROM TableMetricData AS metricData
    |INNER JOIN TableLedMetricData AS led
    |    ON metricData.idMetric = led.idMetric
    |LEFT JOIN TableLedStartMetric AS start
    |    ON led.idLedCommand = start.idLedCommand
    |LEFT JOIN TableLedResultMetric AS result
    |    ON led.idLedCommand = result.idLedCommand
    |WHERE start.idLedCommand IS NULL AND result.idLedCommand IS NULL)
    """.trimMargin(), 0)
    // The delete touches TableMetricData, which every metric kind reads, so the listener lists of
    // all those query sets are notified.
    notifyQueries(-1932541264) { database.plugPagServicePaymentQueries.selectPaymentMetricsToSend + database.terminalServicePrinterQueries.selectPrinterMetricToSend + database.plugPagTechActivationQueries.selectTechActivationPrintMetricsToSend + database.terminalServiceLedQueries.selectLedMetricToSend + database.analysisResultQueries.selectAnalysisResultMetricToSend + database.terminalServiceMifareQueries.selectMifareMetricToSend + database.plugPagManualActivationQueries.selectLastRowIdFromManualActivationMetricData + database.onboardingButtonsQueries.selectButtonsMetricToSend + database.metricDataQueries.selectLastRowId + database.plugPagManualActivationQueries.selectManualActivationMetricsToSend + database.plugPagTechActivationQueries.selectTechActivationMetricsToSend + database.onboardingStepsQueries.selectStepsMetricToSend + database.terminalServiceBeepQueries.selectBeepMetricToSend + database.onboardingActivationQueries.selectActivationMetricToSend + database.plugPagPagBankActivationQueries.selectPagBankActivationMetricsToSend + database.infoSisGenericMetricQueries.selectInfoSisGenericMetricToSend + database.onboardingTutorialQueries.selectTutorialMetricToSend + database.plugPagPagBankActivationQueries.selectLastRowIdFromPagBankActivationMetricData }
  }

  /**
   * Handles metrics that have a start row but no result row (LEFT JOIN … IS NULL), using the same
   * type, flag and five-minute filters as the select. The inserted row uses -9999 and FAKE_ values
   * and a NULL timeMetricResult, so the selected duration for these metrics is NULL. This is a
   * plain INSERT, not OR IGNORE, so a constraint conflict raises an error.
   */
  override fun resolveLedMetricsWithoutResult() {
    driver.execute(842523105, """
    |INSERT INTO TableLedResultMetric (
    |            idLedCommand,
    |            timeout,
    |            led,
    |            operationName,
    |            terminalServiceResult,
    |            errorCode,
    |            message,
    |            hasErrorDeliver,
    |            busySafeService,
    |            timeMetricResult)
    |SELECT TableLedMetricData.idLedCommand,
    |        -9999,
    |        'FAKE_LED',
    |        'FAKE_LED_OPERATION_NAME',
    |        -9999,
    |        'FAKE_ERROR_CODE',
    |        'FAKE_MESSAGE',
    |        0,
    |        0,
    |        NULL
    |FROM TableMetricData
    |INNER JOIN TableLedMetricData
    |    ON TableLedMetricData.idMetric = TableMetricData.idMetric
    |INNER JOIN TableLedStartMetric AS start
    |    ON start.idLedCommand = TableLedMetricData.idLedCommand
    |LEFT JOIN TableLedResultMetric AS result
    |    ON result.idLedCommand = TableLedMetricData.idLedCommand
    |WHERE TableMetricData.metricType = "TS_LED"
    |    AND (TableMetricData.sendToFirebase = 1 OR TableMetricData.sendToNewRelic = 1)
    |    AND result.idLedCommand IS NULL
    |    AND datetime(TableMetricData.metricTime/1000, 'unixepoch') <= datetime('now', '-5 minutes')
    """.trimMargin(), 0)
    // The new result rows make these metrics visible to selectLedMetricToSend, so its listeners
    // are told to re-run.
    notifyQueries(842523105) { database.terminalServiceLedQueries.selectLedMetricToSend }
  }

  /**
   * Mirror of resolveLedMetricsWithoutResult for metrics that have a result row but no start row.
   * The placeholder start has a NULL timeMetricStart, so the selected duration is NULL. Metrics
   * missing both halves match neither resolve method, because each one inner-joins the half that
   * is present.
   */
  override fun resolveLedMetricsWithoutStart() {
    driver.execute(-2049678818, """
    |INSERT INTO TableLedStartMetric (
    |            idLedCommand,
    |            operationServiceName,
    |            terminalServiceCommand,
    |            timeMetricStart,
    |            appTerminalServiceVersion,
    |            timeBindedService,
    |            appBindedVersion,
    |            appBindedName,
    |            appWrapperVersion)
    |SELECT TableLedMetricData.idLedCommand,
    |        'FAKE_LED_OPERATION_SERVICE_NAME',
    |        'FAKE_LED_TERMINAL_SERVICE_COMMAND',
    |         NULL,
    |        'FAKE_APP_TERMINAL_SERVICE_VERSION',
    |        -9999,
    |        'FAKE_APP_BINDED_VERSION',
    |        'FAKE_APP_BINDED_NAME',
    |        'FAKE_APP_WRAPPER_VERSION'
    |FROM TableMetricData
    |INNER JOIN TableLedMetricData
    |    ON TableLedMetricData.idMetric = TableMetricData.idMetric
    |LEFT JOIN TableLedStartMetric AS start
    |    ON start.idLedCommand = TableLedMetricData.idLedCommand
    |INNER JOIN TableLedResultMetric AS result
    |    ON result.idLedCommand = TableLedMetricData.idLedCommand
    |WHERE TableMetricData.metricType = "TS_LED"
    |    AND (TableMetricData.sendToFirebase = 1 OR TableMetricData.sendToNewRelic = 1)
    |    AND start.idLedCommand IS NULL
    |    AND datetime(TableMetricData.metricTime/1000, 'unixepoch') <= datetime('now', '-5 minutes')
    """.trimMargin(), 0)
    // The added start rows complete the join in selectLedMetricToSend, so only its listeners need
    // notifying.
    notifyQueries(-2049678818) { database.terminalServiceLedQueries.selectLedMetricToSend }
  }
}
