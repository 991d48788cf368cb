/*
 * Stores and reads metrics for Mifare card commands in a SQLite database through SQLDelight. Each
 * metric spans four tables: a shared TableMetricData row, a TableMifareMetricData row linking its
 * idMetric to an idMifareCommand, and separate start and result rows keyed by that
 * idMifareCommand, each written by its own insert call. The send query returns only commands that
 * have both a start and a result row and are at least five minutes old. The two resolve methods
 * fill a missing half with placeholder values, and clearIncompleteMetricMifare deletes metrics
 * that have neither half. Every write notifies the affected Query lists so that observers re-run.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal.LibMetrics

import br.com.obnelia.pagseguro.lib.metrics.database.internal.SelectMifareMetricToSend
import br.com.obnelia.pagseguro.lib.metrics.database.internal.TerminalServiceMifareQueries

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

/**
 * Transactions come from TransacterImpl over the same driver, and database is used only to reach
 * the query lists of this and other query groups when notifying after a write.
 */
internal class TerminalServiceMifareQueriesImpl(
  private val database: EventMetricDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), TerminalServiceMifareQueries {
  /**
   * Query instances built by selectMifareMetricToSend are kept here, and the write methods pass
   * this list to notifyQueries so those queries learn that their results changed. The
   * copy-on-write list lets entries be added or removed while a notification iterates over it.
   */
  internal val selectMifareMetricToSend: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Same role for selectLastRowIdFromMifareMetricData, which only insertMifareMetricData notifies.
   */
  internal val selectLastRowIdFromMifareMetricData: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Inner-joins all four tables, so a command missing its start or result row is not returned. A
   * row also needs metricType TS_MIFARE, at least one send flag equal to 1, and a metricTime in
   * milliseconds (divided by 1000 into Unix seconds) no later than five minutes before now.
   * durationCommand is timeMetricResult minus timeMetricStart, for example 1450 - 1000 = 450, and
   * is NULL when either value is NULL. The cursor lambda reads columns by position, so indices 0
   * to 28 must follow the SELECT list order.
   */
  public override fun <T : Any> selectMifareMetricToSend(mapper: (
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
    DURATION_COMMAND: Long?,
  ) -> T): Query<T> = Query(-1038753270, selectMifareMetricToSend,
      driver, "TerminalServiceMifare.sq", "selectMifareMetricToSend",
      "SELECT TableMifareMetricData.idMifareCommand,\n       TableMetricData.idMetric,\n       sendToFirebase,\n       sendToNewRelic,\n       operationServiceName,\n       terminalServiceCommand,\n       timeMetricStart,\n       appTerminalServiceVersion,\n       timeBindedService,\n       appBindedVersion,\n       appBindedName,\n       appWrapperVersion,\n       timeout,\n       cardType,\n       cardKeyType,\n       removeMode,\n       cid,\n       operationName,\n       terminalServiceResult,\n       errorCode,\n       message,\n       hasErrorDeliver,\n       busySafeService,\n       timeMetricResult,\n       srcBlockNumber,\n       destBlockNumber,\n       blockNumber,\n       blockValue,\n    (SELECT result.timeMetricResult - start.timeMetricStart) AS \"durationCommand\"\nFROM TableMetricData\nINNER JOIN TableMifareMetricData\n    ON TableMifareMetricData.idMetric = TableMetricData.idMetric\nINNER JOIN TableMifareStartMetric AS start\n    ON start.idMifareCommand = TableMifareMetricData.idMifareCommand\nINNER JOIN TableMifareResultMetric AS result\n    ON result.idMifareCommand = TableMifareMetricData.idMifareCommand\nWHERE TableMetricData.metricType = \"TS_MIFARE\"\n    AND (TableMetricData.sendToFirebase = 1 OR TableMetricData.sendToNewRelic = 1)\n    AND datetime(TableMetricData.metricTime/1000, 'unixepoch') <= datetime('now', '-5 minutes')",
      mapper = { cursor ->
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
      cursor.getString(15),
      cursor.getString(16),
      cursor.getString(17),
      cursor.getLong(18)?.toInt(),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getLong(21)?.let { it == 1L },
      cursor.getLong(22)?.let { it == 1L },
      cursor.getLong(23),
      cursor.getString(24),
      cursor.getString(25),
      cursor.getString(26),
      cursor.getString(27),
      cursor.getLong(28)
    )
  })

  /**
   * Copies every column into SelectMifareMetricToSend in the same order. Before this runs, the
   * cursor lambda has asserted that columns 0 to 3 are non-null, so a NULL there throws. It turns
   * stored integers into Booleans by comparing with 1, so 0 or any other value gives false and
   * NULL stays NULL for the nullable flags. It also narrows timeout and terminalServiceResult from
   * Long with toInt.
   */
  public override fun selectMifareMetricToSend(): Query<SelectMifareMetricToSend> = selectMifareMetricToSend(
      { idMifareCommand, idMetric, sendToFirebase, sendToNewRelic, operationServiceName,
          terminalServiceCommand, timeMetricStart, appTerminalServiceVersion, timeBindedService,
          appBindedVersion, appBindedName, appWrapperVersion, timeout, cardType, cardKeyType,
          removeMode, cid, operationName, terminalServiceResult, errorCode, message, hasErrorDeliver,
          busySafeService, timeMetricResult, srcBlockNumber, destBlockNumber, blockNumber, blockValue,
          DURATION_COMMAND ->
    SelectMifareMetricToSend(
      idMifareCommand,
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
      cardType,
      cardKeyType,
      removeMode,
      cid,
      operationName,
      terminalServiceResult,
      errorCode,
      message,
      hasErrorDeliver,
      busySafeService,
      timeMetricResult,
      srcBlockNumber,
      destBlockNumber,
      blockNumber,
      blockValue,
      DURATION_COMMAND
    )
  })

  /**
   * last_insert_rowid() is the rowid of the most recent successful insert on this connection into
   * any table, not only TableMifareMetricData. With FROM and LIMIT 1, the query yields one row
   * when the table has rows and no row when it is empty.
   */
  public override fun selectLastRowIdFromMifareMetricData(): Query<Long> = Query(-1849885152,
      selectLastRowIdFromMifareMetricData, driver, "TerminalServiceMifare.sq",
      "selectLastRowIdFromMifareMetricData", "SELECT last_insert_rowid() FROM TableMifareMetricData LIMIT 1") { cursor ->
    cursor.getLong(0)!!
  }

  public override fun insertMifareMetricData(idMifareCommand: String, idMetric: Long) {
    // OR IGNORE skips, without an error, a row that would break a table constraint, so any
    // existing conflicting row stays as it is.
    driver.execute(1249891982, """
        |INSERT OR IGNORE
        |INTO TableMifareMetricData (idMifareCommand, idMetric)
        |VALUES (?, ?)
        """.trimMargin(), 2) {
          // Values are bound by 1-based position in the order of the column list.
          bindString(1, idMifareCommand)
          bindLong(2, idMetric)
        }
    // Both select queries of this group are notified, because the new link row feeds the send
    // query's join and changes last_insert_rowid.
    notifyQueries(1249891982, {database.terminalServiceMifareQueries.selectLastRowIdFromMifareMetricData + database.terminalServiceMifareQueries.selectMifareMetricToSend})
  }

  /**
   * Records the start half of a command, and nullable arguments are bound as SQL NULL.
   */
  public override fun insertTableMifareStartMetric(
    idMifareCommand: String,
    operationServiceName: String?,
    terminalServiceCommand: String?,
    timeMetricStart: Long?,
    appTerminalServiceVersion: String?,
    timeBindedService: Long?,
    appBindedVersion: String?,
    appBindedName: String?,
    appWrapperVersion: String?,
  ) {
    // A conflicting insert is skipped silently and the existing start row keeps its values.
    driver.execute(996035204, """
        |INSERT OR IGNORE
        |INTO TableMifareStartMetric (
        |    idMifareCommand,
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
          bindString(1, idMifareCommand)
          bindString(2, operationServiceName)
          bindString(3, terminalServiceCommand)
          // The send query subtracts this value from timeMetricResult, so NULL here makes
          // durationCommand NULL.
          bindLong(4, timeMetricStart)
          bindString(5, appTerminalServiceVersion)
          bindLong(6, timeBindedService)
          bindString(7, appBindedVersion)
          bindString(8, appBindedName)
          bindString(9, appWrapperVersion)
        }
    // Only the send query is notified, since its join reads TableMifareStartMetric.
    notifyQueries(996035204, {database.terminalServiceMifareQueries.selectMifareMetricToSend})
  }

  /**
   * Records the result half, keyed by the same idMifareCommand as the start row so that the send
   * query can join them.
   */
  public override fun insertTableMifareResultMetric(
    idMifareCommand: String,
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
  ) {
    driver.execute(-7527269, """
        |INSERT OR IGNORE
        |INTO TableMifareResultMetric (
        |    idMifareCommand,
        |    timeout,
        |    cardType,
        |    cardKeyType,
        |    removeMode,
        |    cid,
        |    operationName,
        |    terminalServiceResult,
        |    errorCode,
        |    message,
        |    hasErrorDeliver,
        |    busySafeService,
        |    timeMetricResult,
        |    srcBlockNumber,
        |    destBlockNumber,
        |    blockNumber,
        |    blockValue
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 17) {
          bindString(1, idMifareCommand)
          // Int values are widened to Long for binding, and the send query's mapper narrows them
          // back with toInt.
          bindLong(2, timeout?.toLong())
          bindString(3, cardType)
          bindString(4, cardKeyType)
          bindString(5, removeMode)
          bindString(6, cid)
          bindString(7, operationName)
          bindLong(8, terminalServiceResult?.toLong())
          bindString(9, errorCode)
          bindString(10, message)
          // Booleans are stored as 1 or 0 and null stays NULL, which matches the == 1L check used
          // when reading them back.
          bindLong(11, hasErrorDeliver?.let { _hasErrorDeliver -> if (_hasErrorDeliver) 1L else 0L })
          bindLong(12, busySafeService?.let { _busySafeService -> if (_busySafeService) 1L else 0L })
          bindLong(13, timeMetricResult)
          bindString(14, srcBlockNumber)
          bindString(15, destBlockNumber)
          bindString(16, blockNumber)
          bindString(17, blockValue)
        }
    // The send query is notified because its join reads TableMifareResultMetric.
    notifyQueries(-7527269, {database.terminalServiceMifareQueries.selectMifareMetricToSend})
  }

  // Removes Mifare metrics that have neither a start nor a result row.
  public override fun clearIncompleteMetricMifare() {
    // Deletes parent TableMetricData rows whose ids are found through the Mifare link table. The
    // LEFT JOINs leave the start and result columns NULL when no row matches, and the WHERE clause
    // keeps ids where both are NULL. Unlike the send and resolve queries, this statement has no
    // metricType, send-flag or age filter, so a just-linked command whose start row has not been
    // written yet is also deleted.
    driver.execute(1448897172, """
        |DELETE FROM TableMetricData
        |    WHERE idMetric IN (SELECT metricData.idMetric
        |FROM TableMetricData AS metricData
        |INNER JOIN TableMifareMetricData AS mifare
        |    ON metricData.idMetric = mifare.idMetric
        |LEFT JOIN TableMifareStartMetric AS start
        |    ON mifare.idMifareCommand = start.idMifareCommand
        |LEFT JOIN TableMifareResultMetric AS result
        |    ON mifare.idMifareCommand = result.idMifareCommand
        |WHERE start.idMifareCommand IS NULL AND result.idMifareCommand IS NULL)
        """.trimMargin(), 0)
    // TableMetricData is shared across metric types, so the send and last-rowid queries of many
    // other query groups are notified here, not only this group's.
    notifyQueries(1448897172, {database.plugPagServicePaymentQueries.selectPaymentMetricsToSend + database.terminalServicePrinterQueries.selectPrinterMetricToSend + database.plugPagTechActivationQueries.selectTechActivationPrintMetricsToSend + database.terminalServiceLedQueries.selectLedMetricToSend + database.analysisResultQueries.selectAnalysisResultMetricToSend + database.terminalServiceMifareQueries.selectMifareMetricToSend + database.plugPagManualActivationQueries.selectLastRowIdFromManualActivationMetricData + database.onboardingButtonsQueries.selectButtonsMetricToSend + database.metricDataQueries.selectLastRowId + database.plugPagManualActivationQueries.selectManualActivationMetricsToSend + database.plugPagTechActivationQueries.selectTechActivationMetricsToSend + database.onboardingStepsQueries.selectStepsMetricToSend + database.terminalServiceBeepQueries.selectBeepMetricToSend + database.onboardingActivationQueries.selectActivationMetricToSend + database.plugPagPagBankActivationQueries.selectPagBankActivationMetricsToSend + database.infoSisGenericMetricQueries.selectInfoSisGenericMetricToSend + database.onboardingTutorialQueries.selectTutorialMetricToSend + database.plugPagPagBankActivationQueries.selectLastRowIdFromPagBankActivationMetricData})
  }

  // Inserts placeholder start rows for older Mifare metrics that only have a result.
  public override fun resolveMifareMetricsWithoutStart() {
    // The new start row has FAKE_ text values and a NULL timeMetricStart and timeBindedService, so
    // the command then appears in the send query with a NULL durationCommand. The WHERE clause
    // repeats the send query's type, flag and five-minute filters, and the LEFT JOIN with
    // start.idMifareCommand IS NULL picks commands lacking a start row. For example, a metric with
    // sendToNewRelic = 1 that is ten minutes old gets a row, while one that is two minutes old
    // waits for a later call. This is a plain INSERT, so a constraint conflict raises an error.
    driver.execute(-211943496, """INSERT INTO TableMifareStartMetric (
        |            idMifareCommand,
        |            operationServiceName,
        |            terminalServiceCommand,
        |            timeMetricStart,
        |            appTerminalServiceVersion,
        |            timeBindedService,
        |            appBindedVersion,
        |            appBindedName,
        |            appWrapperVersion)
        |SELECT TableMifareMetricData.idMifareCommand,
        |        'FAKE_MIFARE_OPERATION_SERVICE_NAME',
        |        'FAKE_MIFARE_TERMINAL_SERVICE_COMMAND',
        |        NULL,
        |        'FAKE_APP_TERMINAL_SERVICE_VERSION',
        |        NULL,
        |        'FAKE_APP_BINDED_VERSION',
        |        'FAKE_APP_BINDED_NAME',
        |        'FAKE_APP_WRAPPER_VERSION'
        |FROM TableMetricData
        |INNER JOIN TableMifareMetricData
        |    ON TableMifareMetricData.idMetric = TableMetricData.idMetric
        |LEFT JOIN TableMifareStartMetric AS start
        |    ON start.idMifareCommand = TableMifareMetricData.idMifareCommand
        |INNER JOIN TableMifareResultMetric AS result
        |    ON result.idMifareCommand = TableMifareMetricData.idMifareCommand
        |WHERE TableMetricData.metricType = "TS_MIFARE"
        |    AND (TableMetricData.sendToFirebase = 1 OR TableMetricData.sendToNewRelic = 1)
        |    AND start.idMifareCommand IS NULL
        |    AND datetime(TableMetricData.metricTime/1000, 'unixepoch') <= datetime('now', '-5 minutes')""".trimMargin(), 0)
    // Notifies the send query, which now includes the completed commands.
    notifyQueries(-211943496, {database.terminalServiceMifareQueries.selectMifareMetricToSend})
  }

  // Inserts placeholder result rows for older Mifare metrics that only have a start.
  public override fun resolveMifareMetricsWithoutResult() {
    // The placeholder row has FAKE_ strings, terminalServiceResult -9999, both flags 0 (read back
    // as false) and a NULL timeMetricResult, so durationCommand is NULL. It uses the same filters
    // as the send query, with an inner join on start and result.idMifareCommand IS NULL. Calling
    // both resolvers before selectMifareMetricToSend lets a command that passes the filters and
    // has either half be sent. A command with neither half stays hidden until
    // clearIncompleteMetricMifare deletes its metric.
    driver.execute(1977743239, """INSERT INTO TableMifareResultMetric (
        |            idMifareCommand,
        |            timeout,
        |            cardType,
        |            cardKeyType,
        |            removeMode,
        |            cid,
        |            operationName,
        |            terminalServiceResult,
        |            errorCode,
        |            message,
        |            hasErrorDeliver,
        |            busySafeService,
        |            timeMetricResult,
        |            srcBlockNumber,
        |            destBlockNumber,
        |            blockNumber,
        |            blockValue)
        |SELECT TableMifareMetricData.idMifareCommand,
        |        NULL,
        |        'FAKE_CARD_TYPE',
        |        'FAKE_CARD_KEY_TYPE',
        |        'FAKE_REMOTE_MODE',
        |        'FAKE_CID',
        |        'FAKE_MIFARE_OPERATION_NAME',
        |        -9999,
        |        'FAKE_ERROR_CODE',
        |        'FAKE_MESSAGE',
        |        0,
        |        0,
        |        NULL,
        |        "FAKE_SRC_BLOCK_NUMBER",
        |        "FAKE_DEST_BLOCK_NUMBER",
        |        "FAKE_BLOCK_NUMBER",
        |        "FAKE_BLOCK_VALUE"
        |FROM TableMetricData
        |INNER JOIN TableMifareMetricData
        |    ON TableMifareMetricData.idMetric = TableMetricData.idMetric
        |INNER JOIN TableMifareStartMetric AS start
        |    ON start.idMifareCommand = TableMifareMetricData.idMifareCommand
        |LEFT JOIN TableMifareResultMetric AS result
        |    ON result.idMifareCommand = TableMifareMetricData.idMifareCommand
        |WHERE TableMetricData.metricType = "TS_MIFARE"
        |    AND (TableMetricData.sendToFirebase = 1 OR TableMetricData.sendToNewRelic = 1)
        |    AND result.idMifareCommand IS NULL
        |    AND datetime(TableMetricData.metricTime/1000, 'unixepoch') <= datetime('now', '-5 minutes')""".trimMargin(), 0)
    // Notifies the send query so that observers pick up the newly completed commands.
    notifyQueries(1977743239, {database.terminalServiceMifareQueries.selectMifareMetricToSend})
  }
}
