/*
 * Stores and reads printer-command metrics in SQLite through SQLDelight. A row in
 * TablePrinterMetricData links a printer command to a row of TableMetricData, and the command then
 * gets a start row and a result row, all keyed by idPrinterCommand. selectPrinterMetricToSend
 * joins all four tables and returns only TS_PRINTER metrics that are flagged for Firebase or New
 * Relic and are at least five minutes old, so a command appears only once all three printer rows
 * exist. The two resolve methods fill in a missing start or result row with placeholder values,
 * and clearIncompleteMetricPrinter deletes metrics that have neither row. Every write ends with
 * notifyQueries so listeners on the affected queries re-run.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal.LibMetrics

import br.com.obnelia.pagseguro.lib.metrics.database.internal.SelectPrinterMetricToSend
import br.com.obnelia.pagseguro.lib.metrics.database.internal.TerminalServicePrinterQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

/**
 * Runs its statements on the given driver. The database reference is used only to reach the
 * listener lists of this and other query groups when a write notifies them.
 */
internal class TerminalServicePrinterQueriesImpl(
  private val database: EventMetricDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), TerminalServicePrinterQueries {
  /**
   * Holds the listeners of selectPrinterMetricToSend queries. Each Query built below is handed
   * this list, and notifyQueries walks it after writes that can change the joined rows.
   */
  internal val selectPrinterMetricToSend: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Holds the listeners of selectLastRowIdFromPrinterMetricData queries. Only
   * insertPrinterMetricData notifies this list.
   */
  internal val selectLastRowIdFromPrinterMetricData: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Reads columns by position 0 to 25 in the order of the SELECT list. The four columns that are
   * never null use !!, 0/1 flags become Boolean by comparing with 1, and nullable integers are
   * narrowed with toInt. durationCommand is computed in SQL as result time minus start time, so
   * 1500 - 1000 gives 500. It is NULL when either time is NULL. The age filter turns metricTime
   * from milliseconds into seconds by integer division, so 1,700,000,123 becomes 1,700,000, before
   * comparing it with now minus five minutes.
   */
  override fun <T : Any> selectPrinterMetricToSend(mapper: (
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
  ) -> T): Query<T> = Query(-1701034718, selectPrinterMetricToSend, driver,
      "TerminalServicePrinter.sq", "selectPrinterMetricToSend",
      "SELECT TablePrinterMetricData.idPrinterCommand,\n       TableMetricData.idMetric,\n       sendToFirebase,\n       sendToNewRelic,\n       operationServiceName,\n       terminalServiceCommand,\n       timeMetricStart,\n       appTerminalServiceVersion,\n       timeBindedService,\n       appBindedVersion,\n       appBindedName,\n       appWrapperVersion,\n       printerPath,\n       printerResult,\n       printerMessage,\n       printerErrorCode,\n       printerStep,\n       fileSize,\n       operationName,\n       terminalServiceResult,\n       errorCode,\n       message,\n       hasErrorDeliver,\n       busySafeService,\n       timeMetricResult,\n    (SELECT result.timeMetricResult - start.timeMetricStart) AS \"durationCommand\"\nFROM TableMetricData\nINNER JOIN TablePrinterMetricData\n    ON TablePrinterMetricData.idMetric = TableMetricData.idMetric\nINNER JOIN TablePrinterStartMetric AS start\n    ON start.idPrinterCommand = TablePrinterMetricData.idPrinterCommand\nINNER JOIN TablePrinterResultMetric AS result\n    ON result.idPrinterCommand = TablePrinterMetricData.idPrinterCommand\nWHERE TableMetricData.metricType = \"TS_PRINTER\"\n    AND (TableMetricData.sendToFirebase = 1 OR TableMetricData.sendToNewRelic = 1)\n    AND datetime(TableMetricData.metricTime/1000, 'unixepoch') <= datetime('now', '-5 minutes')"
      ) { cursor ->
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
      cursor.getString(12),
      cursor.getLong(13)?.toInt(),
      cursor.getString(14),
      cursor.getString(15),
      cursor.getLong(16)?.toInt(),
      cursor.getLong(17),
      cursor.getString(18),
      cursor.getLong(19)?.toInt(),
      cursor.getString(20),
      cursor.getString(21),
      cursor.getLong(22)?.let { it == 1L },
      cursor.getLong(23)?.let { it == 1L },
      cursor.getLong(24),
      cursor.getLong(25)
    )
  }

  /**
   * Default mapper that passes every column unchanged into SelectPrinterMetricToSend, in the same
   * order as the parameters of the generic overload.
   */
  override fun selectPrinterMetricToSend(): Query<SelectPrinterMetricToSend> =
      selectPrinterMetricToSend { idPrinterCommand, idMetric, sendToFirebase, sendToNewRelic,
      operationServiceName, terminalServiceCommand, timeMetricStart, appTerminalServiceVersion,
      timeBindedService, appBindedVersion, appBindedName, appWrapperVersion, printerPath,
      printerResult, printerMessage, printerErrorCode, printerStep, fileSize, operationName,
      terminalServiceResult, errorCode, message, hasErrorDeliver, busySafeService, timeMetricResult,
      durationCommand ->
    SelectPrinterMetricToSend(
      idPrinterCommand,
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
      printerPath,
      printerResult,
      printerMessage,
      printerErrorCode,
      printerStep,
      fileSize,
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
   * Returns SQLite's last_insert_rowid() for the connection. That is the rowid of the latest
   * successful insert into any table, not only TablePrinterMetricData. Because of the FROM clause
   * with LIMIT 1, the query yields one row while the table holds at least one row and no row when
   * the table is empty.
   */
  override fun selectLastRowIdFromPrinterMetricData(): Query<Long> = Query(-2134136906,
      selectLastRowIdFromPrinterMetricData, driver, "TerminalServicePrinter.sq",
      "selectLastRowIdFromPrinterMetricData",
      "SELECT last_insert_rowid() FROM TablePrinterMetricData LIMIT 1") { cursor ->
    cursor.getLong(0)!!
  }

  override fun insertPrinterMetricData(idPrinterCommand: String, idMetric: Long) {
    // INSERT OR IGNORE skips the row without an error if it would break a constraint of
    // TablePrinterMetricData, so a conflicting call leaves the stored row as it was.
    driver.execute(-1631473716, """
        |INSERT OR IGNORE
        |INTO TablePrinterMetricData (idPrinterCommand, idMetric)
        |VALUES (?, ?)
        """.trimMargin(), 2) {
          // Bind indexes are 1-based and follow the column order of the VALUES list.
          this.bindString(1, idPrinterCommand)
          this.bindLong(2, idMetric)
        }
    // A new link row can change both the last rowid and the set of commands the join in
    // selectPrinterMetricToSend returns, so both listener lists are notified.
    notifyQueries(-1631473716) { database.terminalServicePrinterQueries.selectLastRowIdFromPrinterMetricData + database.terminalServicePrinterQueries.selectPrinterMetricToSend }
  }

  /**
   * Records the start half of a printer command, ignoring a conflicting row as
   * insertPrinterMetricData does. The select returns the command only once a result row with the
   * same idPrinterCommand also exists.
   */
  override fun insertTablePrinterStartMetric(
    idPrinterCommand: String,
    operationServiceName: String?,
    terminalServiceCommand: String?,
    timeMetricStart: Long?,
    appTerminalServiceVersion: String?,
    timeBindedService: Long?,
    appBindedVersion: String?,
    appBindedName: String?,
    appWrapperVersion: String?
  ) {
    driver.execute(1555329342, """
        |INSERT OR IGNORE
        |INTO TablePrinterStartMetric (
        |    idPrinterCommand,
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
          this.bindString(1, idPrinterCommand)
          this.bindString(2, operationServiceName)
          this.bindString(3, terminalServiceCommand)
          this.bindLong(4, timeMetricStart)
          this.bindString(5, appTerminalServiceVersion)
          this.bindLong(6, timeBindedService)
          this.bindString(7, appBindedVersion)
          this.bindString(8, appBindedName)
          this.bindString(9, appWrapperVersion)
        }
    // A new start row can complete a command for the join in selectPrinterMetricToSend.
    notifyQueries(1555329342) { database.terminalServicePrinterQueries.selectPrinterMetricToSend }
  }

  override fun insertTablePrinterResultMetric(
    idPrinterCommand: String,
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
    timeMetricResult: Long?
  ) {
    driver.execute(150721825, """
        |INSERT OR IGNORE
        |INTO TablePrinterResultMetric (
        |    idPrinterCommand,
        |    printerPath,
        |    printerResult,
        |    printerMessage,
        |    printerErrorCode,
        |    printerStep,
        |    fileSize,
        |    operationName,
        |    terminalServiceResult,
        |    errorCode,
        |    message,
        |    hasErrorDeliver,
        |    busySafeService,
        |    timeMetricResult
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 14) {
          this.bindString(1, idPrinterCommand)
          this.bindString(2, printerPath)
          // Int values are stored as Long and read back with toInt in the select.
          this.bindLong(3, printerResult?.toLong())
          this.bindString(4, printerMessage)
          this.bindString(5, printerErrorCode)
          this.bindLong(6, printerStep?.toLong())
          this.bindLong(7, fileSize)
          this.bindString(8, operationName)
          this.bindLong(9, terminalServiceResult?.toLong())
          this.bindString(10, errorCode)
          this.bindString(11, message)
          // true is stored as 1 and false as 0, matching the == 1L check in the select. A null
          // flag is passed on as null, so the select reads it back as null.
          this.bindLong(12, hasErrorDeliver?.let { if (it) 1L else 0L })
          this.bindLong(13, busySafeService?.let { if (it) 1L else 0L })
          this.bindLong(14, timeMetricResult)
        }
    // A new result row can complete a command for the join in selectPrinterMetricToSend.
    notifyQueries(150721825) { database.terminalServicePrinterQueries.selectPrinterMetricToSend }
  }

  /**
   * Deletes every metric row linked to a printer command that has neither a start row nor a result
   * row. The two LEFT JOINs keep such links with NULL on both sides, and the WHERE clause picks
   * exactly those. Unlike the other queries, it does not filter on metricType or age. A command
   * with only one of the two rows is kept for the resolve methods to complete.
   */
  override fun clearIncompleteMetricPrinter() {
    driver.execute(-1489904434, """
        |DELETE FROM TableMetricData
        |    WHERE idMetric IN (SELECT metricData.idMetric
        |FROM TableMetricData AS metricData
        |INNER JOIN TablePrinterMetricData AS printer
        |    ON metricData.idMetric = printer.idMetric
        |LEFT JOIN TablePrinterStartMetric AS start
        |    ON printer.idPrinterCommand = start.idPrinterCommand
        |LEFT JOIN TablePrinterResultMetric AS result
        |    ON printer.idPrinterCommand = result.idPrinterCommand
        |WHERE start.idPrinterCommand IS NULL AND result.idPrinterCommand IS NULL)
        """.trimMargin(), 0)
    // Because rows leave TableMetricData, the listener lists of queries from many other groups of
    // this database are notified along with this group's.
    notifyQueries(-1489904434) { database.plugPagServicePaymentQueries.selectPaymentMetricsToSend + database.terminalServicePrinterQueries.selectPrinterMetricToSend + database.plugPagTechActivationQueries.selectTechActivationPrintMetricsToSend + database.terminalServiceLedQueries.selectLedMetricToSend + database.analysisResultQueries.selectAnalysisResultMetricToSend + database.terminalServiceMifareQueries.selectMifareMetricToSend + database.plugPagManualActivationQueries.selectLastRowIdFromManualActivationMetricData + database.onboardingButtonsQueries.selectButtonsMetricToSend + database.metricDataQueries.selectLastRowId + database.plugPagManualActivationQueries.selectManualActivationMetricsToSend + database.plugPagTechActivationQueries.selectTechActivationMetricsToSend + database.onboardingStepsQueries.selectStepsMetricToSend + database.terminalServiceBeepQueries.selectBeepMetricToSend + database.onboardingActivationQueries.selectActivationMetricToSend + database.plugPagPagBankActivationQueries.selectPagBankActivationMetricsToSend + database.infoSisGenericMetricQueries.selectInfoSisGenericMetricToSend + database.onboardingTutorialQueries.selectTutorialMetricToSend + database.plugPagPagBankActivationQueries.selectLastRowIdFromPagBankActivationMetricData }
  }

  /**
   * Targets TS_PRINTER metrics that are old enough, flagged for sending, and have a start row but
   * no result row. For each one it inserts a result row of placeholder values:
   * terminalServiceResult is -9999, printerStep and both flags are 0, and timeMetricResult is
   * NULL. Afterwards the command satisfies the joins of selectPrinterMetricToSend. Its
   * durationCommand is NULL and both flags read as false. This is a plain INSERT, not INSERT OR
   * IGNORE, so a constraint conflict fails the statement instead of being skipped.
   */
  override fun resolvePrinterMetricsWithoutResult() {
    driver.execute(-1425827905, """
        |INSERT INTO TablePrinterResultMetric (
        |            idPrinterCommand,
        |            printerPath,
        |            printerResult,
        |            printerMessage,
        |            printerErrorCode,
        |            printerStep,
        |            fileSize,
        |            operationName,
        |            terminalServiceResult,
        |            errorCode,
        |            message,
        |            hasErrorDeliver,
        |            busySafeService,
        |            timeMetricResult)
        |SELECT TablePrinterMetricData.idPrinterCommand,
        |        'FAKE_PRINTER_PATH',
        |        'FAKE_PRINTER_RESULT',
        |        'FAKE_PRINTER_MESSAGE',
        |        'FAKE_PRINTER_ERROR_CODE',
        |        0,
        |        'FAKE_PRINTER_FILE_SIZE',
        |        'FAKE_PRINTER_OPERATION_NAME',
        |        -9999,
        |        'FAKE_ERROR_CODE',
        |        'FAKE_MESSAGE',
        |        0,
        |        0,
        |        NULL
        |FROM TableMetricData
        |INNER JOIN TablePrinterMetricData
        |    ON TablePrinterMetricData.idMetric = TableMetricData.idMetric
        |INNER JOIN TablePrinterStartMetric AS start
        |    ON start.idPrinterCommand = TablePrinterMetricData.idPrinterCommand
        |LEFT JOIN TablePrinterResultMetric AS result
        |    ON result.idPrinterCommand = TablePrinterMetricData.idPrinterCommand
        |WHERE TableMetricData.metricType = "TS_PRINTER"
        |    AND (TableMetricData.sendToFirebase = 1 OR TableMetricData.sendToNewRelic = 1)
        |    AND result.idPrinterCommand IS NULL
        |    AND datetime(TableMetricData.metricTime/1000, 'unixepoch') <= datetime('now', '-5 minutes')
        """.trimMargin(), 0)
    // The new result rows can make more commands visible to selectPrinterMetricToSend.
    notifyQueries(-1425827905) { database.terminalServicePrinterQueries.selectPrinterMetricToSend }
  }

  /**
   * Works like resolvePrinterMetricsWithoutResult from the other side. For the same old, flagged
   * TS_PRINTER metrics, when a result row exists but no start row, it inserts a start row of
   * placeholder text. timeMetricStart and timeBindedService are NULL in that row, so
   * durationCommand for such commands is also NULL.
   */
  override fun resolvePrinterMetricsWithoutStart() {
    driver.execute(1340831872, """
        |INSERT INTO TablePrinterStartMetric (
        |            idPrinterCommand,
        |            operationServiceName,
        |            terminalServiceCommand,
        |            timeMetricStart,
        |            appTerminalServiceVersion,
        |            timeBindedService,
        |            appBindedVersion,
        |            appBindedName,
        |            appWrapperVersion)
        |SELECT TablePrinterMetricData.idPrinterCommand,
        |        'FAKE_PRINTER_OPERATION_SERVICE_NAME',
        |        'FAKE_PRINTER_TERMINAL_SERVICE_COMMAND',
        |        NULL,
        |        'FAKE_APP_TERMINAL_SERVICE_VERSION',
        |        NULL,
        |        'FAKE_APP_BINDED_VERSION',
        |        'FAKE_APP_BINDED_NAME',
        |        'FAKE_APP_WRAPPER_VERSION'
        |FROM TableMetricData
        |INNER JOIN TablePrinterMetricData
        |    ON TablePrinterMetricData.idMetric = TableMetricData.idMetric
        |LEFT JOIN TablePrinterStartMetric AS start
        |    ON start.idPrinterCommand = TablePrinterMetricData.idPrinterCommand
        |INNER JOIN TablePrinterResultMetric AS result
        |    ON result.idPrinterCommand = TablePrinterMetricData.idPrinterCommand
        |WHERE TableMetricData.metricType = "TS_PRINTER"
        |    AND (TableMetricData.sendToFirebase = 1 OR TableMetricData.sendToNewRelic = 1)
        |    AND start.idPrinterCommand IS NULL
        |    AND datetime(TableMetricData.metricTime/1000, 'unixepoch') <= datetime('now', '-5 minutes')
        """.trimMargin(), 0)
    // The new start rows can make more commands visible to selectPrinterMetricToSend.
    notifyQueries(1340831872) { database.terminalServicePrinterQueries.selectPrinterMetricToSend }
  }
}
