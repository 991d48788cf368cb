/*
 * Stores onboarding activation metrics in three tables keyed by idActivationCommand: a link row
 * that ties the command to a TableMetricData row, a start row and a result row.
 * selectActivationMetricToSend returns only commands that have all three rows, are older than five
 * minutes and have at least one send flag set. The two resolve methods insert placeholder start or
 * result rows so that half-finished commands become selectable, and
 * clearIncompleteMetricActivation deletes metrics whose command has neither row. Every write then
 * calls notifyQueries with the listener lists whose results it can change, so observing Query
 * objects re-execute.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal.LibMetrics

import br.com.obnelia.pagseguro.lib.metrics.database.internal.OnboardingActivationQueries
import br.com.obnelia.pagseguro.lib.metrics.database.internal.SelectActivationMetricToSend

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

/**
 * Runs every statement through the shared driver; TransacterImpl supplies notifyQueries, and
 * database gives access to the listener lists of every other query group.
 */
internal class OnboardingActivationQueriesImpl(
  private val database: EventMetricDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), OnboardingActivationQueries {
  /**
   * Listener registry for selectActivationMetricToSend; the writes below pass it to notifyQueries
   * so that observers of that query are told to re-run.
   */
  internal val selectActivationMetricToSend: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener registry for selectLastRowIdFromActivationMetricData; only insertActivationMetricData
   * and the table-wide delete notify it.
   */
  internal val selectLastRowIdFromActivationMetricData: MutableList<Query<*>> = copyOnWriteList()

  /**
   * The INNER JOINs on start and result drop any command that lacks either row. metricTime is in
   * milliseconds, so it is divided by 1000 before 'unixepoch': 1700000000000 becomes 1700000000
   * seconds, and the row qualifies once that moment is at least five minutes before now. The flags
   * are stored as 0/1 and become Booleans by comparing with 1L. Columns 0 to 3 go through !!, so a
   * NULL in any of them throws while the row is being mapped.
   */
  public override fun <T : Any> selectActivationMetricToSend(mapper: (
    idActivationCommand: String,
    idMetric: Long,
    sendToFirebase: Boolean,
    sendToNewRelic: Boolean,
    activationCode: String?,
    activationName: String?,
    activationType: String?,
    timeBindedService: Long?,
    appBindedName: String?,
    serialNumberKey: String?,
    deviceModelKey: String?,
    plugPagServiceVersion: String?,
    statusResult: String?,
    errorCode: String?,
    errorMessage: String?
  ) -> T): Query<T> = Query(913016164, selectActivationMetricToSend, driver, "OnboardingActivation.sq",
      "selectActivationMetricToSend",
      "SELECT TableActivationMetricData.idActivationCommand,\n       TableMetricData.idMetric,\n       sendToFirebase,\n       sendToNewRelic,\n       activationCode,\n       activationName,\n       activationType,\n       timeBindedService,\n       appBindedName,\n       serialNumberKey,\n       deviceModelKey,\n       plugPagServiceVersion,\n       statusResult,\n       errorCode,\n       errorMessage\nFROM TableMetricData\nINNER JOIN TableActivationMetricData\n    ON TableActivationMetricData.idMetric = TableMetricData.idMetric\nINNER JOIN TableActivationStartMetric AS start\n    ON start.idActivationCommand = TableActivationMetricData.idActivationCommand\nINNER JOIN TableActivationResultMetric AS result\n    ON result.idActivationCommand = TableActivationMetricData.idActivationCommand\nWHERE TableMetricData.metricType = \"OB_ACTIVATION\"\n    AND (TableMetricData.sendToFirebase = 1 OR TableMetricData.sendToNewRelic = 1)\n    AND datetime(TableMetricData.metricTime/1000, 'unixepoch') <= datetime('now', '-5 minutes')"
      ) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!! == 1L,
      cursor.getLong(3)!! == 1L,
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getLong(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14)
    )
  }

  /**
   * Default mapper that passes the fifteen columns in SELECT order to
   * SelectActivationMetricToSend.
   */
  public override fun selectActivationMetricToSend(): Query<SelectActivationMetricToSend> =
      selectActivationMetricToSend { idActivationCommand, idMetric, sendToFirebase, sendToNewRelic,
      activationCode, activationName, activationType, timeBindedService, appBindedName,
      serialNumberKey, deviceModelKey, plugPagServiceVersion, statusResult, errorCode, errorMessage
      ->
    SelectActivationMetricToSend(
      idActivationCommand,
      idMetric,
      sendToFirebase,
      sendToNewRelic,
      activationCode,
      activationName,
      activationType,
      timeBindedService,
      appBindedName,
      serialNumberKey,
      deviceModelKey,
      plugPagServiceVersion,
      statusResult,
      errorCode,
      errorMessage
    )
  }

  /**
   * In SQLite, last_insert_rowid() returns the rowid of the latest successful insert on this
   * connection into any table, not just this one. Selecting it FROM the table with LIMIT 1 gives
   * one row when the table has rows and no row when it is empty.
   */
  public override fun selectLastRowIdFromActivationMetricData(): Query<Long> = Query(-307590370,
      selectLastRowIdFromActivationMetricData, driver, "OnboardingActivation.sq",
      "selectLastRowIdFromActivationMetricData",
      "SELECT last_insert_rowid() FROM TableActivationMetricData LIMIT 1") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Links an activation command to an existing metric id. Because of OR IGNORE, a row that breaks
   * a constraint is skipped silently rather than raising an error.
   */
  public override fun insertActivationMetricData(idActivationCommand: String, idMetric: Long) {
    driver.execute(833642984, """
    |INSERT OR IGNORE
    |INTO TableActivationMetricData (idActivationCommand, idMetric)
    |VALUES (?, ?)
    """.trimMargin(), 2) {
          bindString(1, idActivationCommand)
          bindLong(2, idMetric)
        }
    // A new link row changes both the last-rowid result and the rows that the send query can join.
    notifyQueries(833642984) {
      database.onboardingActivationQueries.selectLastRowIdFromActivationMetricData +
          database.onboardingActivationQueries.selectActivationMetricToSend
    }
  }

  /**
   * Nullable arguments are bound as SQL NULL. Until a start row exists, the command cannot appear
   * in selectActivationMetricToSend.
   */
  public override fun insertTableActivationStartMetric(
    idActivationCommand: String,
    activationCode: String?,
    activationName: String?,
    activationType: String?,
    timeBindedService: Long?,
    appBindedName: String?,
    serialNumberKey: String?,
    deviceModelKey: String?,
    plugPagServiceVersion: String?
  ) {
    driver.execute(672804678, """
    |INSERT OR IGNORE
    |INTO TableActivationStartMetric (
    |    idActivationCommand,
    |    activationCode,
    |    activationName,
    |    activationType,
    |    timeBindedService,
    |    appBindedName,
    |    serialNumberKey,
    |    deviceModelKey,
    |    plugPagServiceVersion
    |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)
    """.trimMargin(), 9) {
          bindString(1, idActivationCommand)
          bindString(2, activationCode)
          bindString(3, activationName)
          bindString(4, activationType)
          bindLong(5, timeBindedService)
          bindString(6, appBindedName)
          bindString(7, serialNumberKey)
          bindString(8, deviceModelKey)
          bindString(9, plugPagServiceVersion)
        }
    notifyQueries(672804678) {
      database.onboardingActivationQueries.selectActivationMetricToSend
    }
  }

  /**
   * Completes the pair that selectActivationMetricToSend needs. A command with a result but no
   * start stays hidden until resolveActivationMetricsWithoutStart fills in the start.
   */
  public override fun insertTableActivationResultMetric(
    idActivationCommand: String,
    statusResult: String?,
    errorCode: String?,
    errorMessage: String?
  ) {
    driver.execute(-1437738983, """
    |INSERT OR IGNORE
    |INTO TableActivationResultMetric (
    |    idActivationCommand,
    |    statusResult,
    |    errorCode,
    |    errorMessage
    |) VALUES (?, ?, ?, ?)
    """.trimMargin(), 4) {
          bindString(1, idActivationCommand)
          bindString(2, statusResult)
          bindString(3, errorCode)
          bindString(4, errorMessage)
        }
    notifyQueries(-1437738983) {
      database.onboardingActivationQueries.selectActivationMetricToSend
    }
  }

  /**
   * Deletes every activation-linked metric whose command has neither a start nor a result row,
   * with no filter on metric type or age. For example, metric 7 linked to command "a" with no
   * start and no result is deleted, while the same metric with only a start row is kept. Only
   * TableMetricData is targeted by this statement.
   */
  public override fun clearIncompleteMetricActivation() {
    driver.execute(1977057682, """
    |DELETE FROM TableMetricData
    |    WHERE idMetric IN (SELECT metricData.idMetric
    |FROM TableMetricData AS metricData
    |INNER JOIN TableActivationMetricData AS activation
    |    ON metricData.idMetric = activation.idMetric
    |LEFT JOIN TableActivationStartMetric AS start
    |    ON activation.idActivationCommand = start.idActivationCommand
    |LEFT JOIN TableActivationResultMetric AS result
    |    ON activation.idActivationCommand = result.idActivationCommand
    |WHERE start.idActivationCommand IS NULL AND result.idActivationCommand IS NULL)
    """.trimMargin(), 0)
    // Deleting from TableMetricData affects every metric query of the database
    notifyQueries(1977057682) {
      database.plugPagServicePaymentQueries.selectPaymentMetricsToSend +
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

  /**
   * Adds a placeholder result for each OB_ACTIVATION command that has a start but no result, is
   * older than five minutes and is flagged for sending. For example, a command started ten minutes
   * ago gets the placeholder, while one started two minutes ago is left alone. After this insert
   * the command meets every join in selectActivationMetricToSend. Unlike the single-row inserts,
   * this statement has no OR IGNORE.
   */
  public override fun resolveActivationMetricsWithoutResult() {
    driver.execute(1195725445, """
    |INSERT INTO TableActivationResultMetric (
    |    idActivationCommand,
    |    statusResult,
    |    errorCode,
    |    errorMessage
    |)
    |SELECT TableActivationMetricData.idActivationCommand,
    |       'FAKE_ACTIVATION_RESULT',
    |       -9999,
    |       'FAKE_ERROR_MESSAGE'
    |FROM TableMetricData
    |INNER JOIN TableActivationMetricData
    |    ON TableActivationMetricData.idMetric = TableMetricData.idMetric
    |INNER JOIN TableActivationStartMetric AS start
    |    ON start.idActivationCommand = TableActivationMetricData.idActivationCommand
    |LEFT JOIN TableActivationResultMetric AS result
    |    ON result.idActivationCommand = TableActivationMetricData.idActivationCommand
    |WHERE TableMetricData.metricType = "OB_ACTIVATION"
    |    AND result.idActivationCommand IS NULL
    |    AND (TableMetricData.sendToFirebase = 1 OR TableMetricData.sendToNewRelic = 1)
    |    AND datetime(TableMetricData.metricTime/1000, 'unixepoch') <= datetime('now', '-5 minutes')
    """.trimMargin(), 0)
    // Only the result table changed, so of the two local queries only the send query can return
    // different rows.
    notifyQueries(1195725445) {
      database.onboardingActivationQueries.selectActivationMetricToSend
    }
  }

  /**
   * Mirrors resolveActivationMetricsWithoutResult for commands that have a result but no start,
   * with the same type, flag and five-minute filters. Each placeholder start uses fixed text
   * values and leaves timeBindedService as NULL.
   */
  public override fun resolveActivationMetricsWithoutStart() {
    driver.execute(-1899737862, """
    |INSERT INTO TableActivationStartMetric (
    |    idActivationCommand,
    |    activationCode,
    |    activationName,
    |    activationType,
    |    timeBindedService,
    |    appBindedName,
    |    serialNumberKey,
    |    deviceModelKey,
    |    plugPagServiceVersion
    |)
    |SELECT TableActivationMetricData.idActivationCommand,
    |       'FAKE_ACTIVATION_CODE',
    |       'FAKE_ACTIVATION_NAME',
    |       'FAKE_ACTIVATION_TYPE',
    |       NULL,
    |       'FAKE_APP_BINDED_NAME',
    |       'FAKE_SERIAL_NUMBER',
    |       'FAKE_DEVICE_MODEL',
    |       'FAKE_PPS_VERSION'
    |FROM TableMetricData
    |INNER JOIN TableActivationMetricData
    |    ON TableActivationMetricData.idMetric = TableMetricData.idMetric
    |LEFT JOIN TableActivationStartMetric AS start
    |    ON start.idActivationCommand = TableActivationMetricData.idActivationCommand
    |INNER JOIN TableActivationResultMetric AS result
    |    ON result.idActivationCommand = TableActivationMetricData.idActivationCommand
    |WHERE TableMetricData.metricType = "OB_ACTIVATION"
    |    AND start.idActivationCommand IS NULL
    |    AND (TableMetricData.sendToFirebase = 1 OR TableMetricData.sendToNewRelic = 1)
    |    AND datetime(TableMetricData.metricTime/1000, 'unixepoch') <= datetime('now', '-5 minutes')
    """.trimMargin(), 0)
    // Only the start table changed, so only the send query's observers are notified.
    notifyQueries(-1899737862) {
      database.onboardingActivationQueries.selectActivationMetricToSend
    }
  }
}
