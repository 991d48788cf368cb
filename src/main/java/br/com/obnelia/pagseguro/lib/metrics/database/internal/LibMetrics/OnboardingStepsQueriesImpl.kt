/*
 * Stores onboarding step metrics and reads them back through a SQLDelight driver, with
 * transactions inherited from TransacterImpl. Each step metric joins a shared TableMetricData row,
 * a TableStepsMetricData row tying idStepsCommand to idMetric, and a TableStepsMetricEvent row
 * with the step details. After each insert, the listeners of the affected queries are notified so
 * that observers re-run them.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal.LibMetrics

import br.com.obnelia.pagseguro.lib.metrics.database.internal.OnboardingStepsQueries
import br.com.obnelia.pagseguro.lib.metrics.database.internal.SelectStepsMetricToSend
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class OnboardingStepsQueriesImpl(
  private val database: EventMetricDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), OnboardingStepsQueries {
  /**
   * Listener list for the select-to-send query, reached by notifyQueries through
   * database.onboardingStepsQueries. Being copy-on-write, it stays iterable while listeners
   * change.
   */
  internal val selectStepsMetricToSend: MutableList<Query<*>> = copyOnWriteList()

  internal val selectLastRowIdFromStepsMetricData: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Selects OB_STEPS metrics marked for Firebase or New Relic whose metricTime lies five or more
   * minutes back. The milliseconds are divided by 1000 for 'unixepoch', so 1700000300999 becomes
   * 1700000300 seconds. The inner joins skip any metric lacking its link or event row. The first
   * four columns are asserted non-null, and each flag maps to true only for a stored 1.
   */
  public override fun <T : Any> selectStepsMetricToSend(mapper: (
    idStepsCommand: String,
    idMetric: Long,
    sendToFirebase: Boolean,
    sendToNewRelic: Boolean,
    stepName: String?,
    stepType: String?,
    stepTimeMetric: Long?,
    timeBindedService: Long?,
    appBindedName: String?,
    serialNumberKey: String?,
    deviceModelKey: String?,
    plugPagServiceVersion: String?
  ) -> T): Query<T> = Query(576664900, selectStepsMetricToSend, driver, "OnboardingSteps.sq",
      "selectStepsMetricToSend", """
  |SELECT TableStepsMetricData.idStepsCommand,
  |       TableMetricData.idMetric,
  |       sendToFirebase,
  |       sendToNewRelic,
  |       stepName,
  |       stepType,
  |       stepTimeMetric,
  |       timeBindedService,
  |       appBindedName,
  |       serialNumberKey,
  |       deviceModelKey,
  |       plugPagServiceVersion
  |FROM TableMetricData
  |INNER JOIN TableStepsMetricData
  |    ON TableStepsMetricData.idMetric = TableMetricData.idMetric
  |INNER JOIN TableStepsMetricEvent AS event
  |    ON event.idStepsCommand = TableStepsMetricData.idStepsCommand
  |WHERE TableMetricData.metricType = "OB_STEPS"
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
      cursor.getLong(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11)
    )
  }

  /**
   * Overload supplying a mapper that builds a SelectStepsMetricToSend, with the columns kept in
   * query order.
   */
  public override fun selectStepsMetricToSend(): Query<SelectStepsMetricToSend> =
      selectStepsMetricToSend { idStepsCommand, idMetric, sendToFirebase, sendToNewRelic, stepName,
        stepType, stepTimeMetric, timeBindedService, appBindedName, serialNumberKey,
        deviceModelKey, plugPagServiceVersion ->
    SelectStepsMetricToSend(
      idStepsCommand,
      idMetric,
      sendToFirebase,
      sendToNewRelic,
      stepName,
      stepType,
      stepTimeMetric,
      timeBindedService,
      appBindedName,
      serialNumberKey,
      deviceModelKey,
      plugPagServiceVersion
    )
  }

  /**
   * last_insert_rowid() belongs to the connection, so the value reflects the newest successful
   * insert there, whatever table it hit. Selecting FROM TableStepsMetricData only makes the query
   * return no row while that table is empty.
   */
  public override fun selectLastRowIdFromStepsMetricData(): Query<Long> =
      Query(-1112141682, selectLastRowIdFromStepsMetricData, driver, "OnboardingSteps.sq",
      "selectLastRowIdFromStepsMetricData", """
  |SELECT last_insert_rowid() FROM TableStepsMetricData LIMIT 1
  """.trimMargin()) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Ties a step command to a metric. Under INSERT OR IGNORE, a row that breaks a table constraint
   * is skipped silently, leaving last_insert_rowid() unchanged.
   */
  public override fun insertStepsMetricData(idStepsCommand: String, idMetric: Long) {
    driver.execute(63692078, """
        |INSERT OR IGNORE
        |INTO TableStepsMetricData (idStepsCommand, idMetric)
        |VALUES (?, ?)
        """.trimMargin(), 2) {
          bindString(1, idStepsCommand)
          bindLong(2, idMetric)
        }
    // Both the last-rowid and the select-to-send results may change after this insert, so
    // listeners of both are told to re-run.
    notifyQueries(63692078) { database.onboardingStepsQueries.selectLastRowIdFromStepsMetricData +
        database.onboardingStepsQueries.selectStepsMetricToSend }
  }

  /**
   * selectStepsMetricToSend returns a metric only once this row and its link row both exist,
   * whichever is inserted first.
   */
  public override fun insertTableStepsMetricEvent(
    idStepsCommand: String,
    stepName: String?,
    stepType: String?,
    stepTimeMetric: Long?,
    timeBindedService: Long?,
    appBindedName: String?,
    serialNumberKey: String?,
    deviceModelKey: String?,
    plugPagServiceVersion: String?
  ) {
    driver.execute(-242270082, """
        |INSERT OR IGNORE
        |INTO TableStepsMetricEvent (
        |    idStepsCommand,
        |    stepName,
        |    stepType,
        |    stepTimeMetric,
        |    timeBindedService,
        |    appBindedName,
        |    serialNumberKey,
        |    deviceModelKey,
        |    plugPagServiceVersion
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 9) {
          bindString(1, idStepsCommand)
          bindString(2, stepName)
          bindString(3, stepType)
          bindLong(4, stepTimeMetric)
          bindLong(5, timeBindedService)
          bindString(6, appBindedName)
          bindString(7, serialNumberKey)
          bindString(8, deviceModelKey)
          bindString(9, plugPagServiceVersion)
        }
    // The last-rowid query does not read TableStepsMetricEvent, so only the select-to-send
    // listeners are notified.
    notifyQueries(-242270082) { database.onboardingStepsQueries.selectStepsMetricToSend }
  }
}
