/*
 * Reads and writes onboarding button metrics in SQLite through a SQLDelight driver, with
 * transactions inherited from TransacterImpl. A button metric spans three tables: a shared
 * TableMetricData row, a TableButtonsMetricData row linking an idButtonsCommand to that idMetric,
 * and a TableButtonsMetricEvent row holding the button details. Each insert then notifies the
 * listeners of the queries whose results it can change.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal.LibMetrics

import br.com.obnelia.pagseguro.lib.metrics.database.internal.OnboardingButtonsQueries
import br.com.obnelia.pagseguro.lib.metrics.database.internal.SelectButtonsMetricToSend
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class OnboardingButtonsQueriesImpl(
  private val database: EventMetricDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), OnboardingButtonsQueries {
  /**
   * Listeners of the select-to-send query. notifyQueries reads this list through
   * database.onboardingButtonsQueries, and the copy-on-write list can be iterated while listeners
   * are added or removed.
   */
  internal val selectButtonsMetricToSend: MutableList<Query<*>> = copyOnWriteList()

  internal val selectLastRowIdFromButtonsMetricData: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Returns OB_BUTTONS metrics flagged for at least one destination whose metricTime is at least
   * five minutes old. metricTime is in milliseconds and is divided by 1000 into Unix seconds, so
   * 1700000000123 becomes 1700000000. Because both joins are inner, a metric missing its link row
   * or its event row is left out. Columns 0 to 3 are read as non-null, and a flag is true only
   * when its stored value is 1.
   */
  public override fun <T : Any> selectButtonsMetricToSend(mapper: (
    idButtonsCommand: String,
    idMetric: Long,
    sendToFirebase: Boolean,
    sendToNewRelic: Boolean,
    buttonName: String?,
    buttonType: String?,
    buttonTimeMetric: Long?,
    timeBindedService: Long?,
    appBindedName: String?,
    serialNumberKey: String?,
    deviceModelKey: String?,
    plugPagServiceVersion: String?
  ) -> T): Query<T> = Query(-944656572, selectButtonsMetricToSend, driver, "OnboardingButtons.sq",
      "selectButtonsMetricToSend", """
  |SELECT TableButtonsMetricData.idButtonsCommand,
  |       TableMetricData.idMetric,
  |       sendToFirebase,
  |       sendToNewRelic,
  |       buttonName,
  |       buttonType,
  |       buttonTimeMetric,
  |       timeBindedService,
  |       appBindedName,
  |       serialNumberKey,
  |       deviceModelKey,
  |       plugPagServiceVersion
  |FROM TableMetricData
  |INNER JOIN TableButtonsMetricData
  |    ON TableButtonsMetricData.idMetric = TableMetricData.idMetric
  |INNER JOIN TableButtonsMetricEvent AS event
  |    ON event.idButtonsCommand = TableButtonsMetricData.idButtonsCommand
  |WHERE TableMetricData.metricType = "OB_BUTTONS"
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
   * Overload whose mapper builds a SelectButtonsMetricToSend from the twelve columns in order.
   */
  public override fun selectButtonsMetricToSend(): Query<SelectButtonsMetricToSend> =
      selectButtonsMetricToSend { idButtonsCommand, idMetric, sendToFirebase, sendToNewRelic,
        buttonName, buttonType, buttonTimeMetric, timeBindedService, appBindedName,
        serialNumberKey, deviceModelKey, plugPagServiceVersion ->
    SelectButtonsMetricToSend(
      idButtonsCommand,
      idMetric,
      sendToFirebase,
      sendToNewRelic,
      buttonName,
      buttonType,
      buttonTimeMetric,
      timeBindedService,
      appBindedName,
      serialNumberKey,
      deviceModelKey,
      plugPagServiceVersion
    )
  }

  /**
   * SQLite's last_insert_rowid() tracks the connection, not this table, so the result is the rowid
   * of the latest successful insert on the connection. The FROM clause only decides whether one
   * row comes back: none when TableButtonsMetricData is empty.
   */
  public override fun selectLastRowIdFromButtonsMetricData(): Query<Long> =
      Query(829583938, selectLastRowIdFromButtonsMetricData, driver, "OnboardingButtons.sq",
      "selectLastRowIdFromButtonsMetricData", """
  |SELECT last_insert_rowid() FROM TableButtonsMetricData LIMIT 1
  """.trimMargin()) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * INSERT OR IGNORE drops a row that breaks a table constraint without raising an error, and
   * last_insert_rowid() then keeps its earlier value.
   */
  public override fun insertButtonsMetricData(idButtonsCommand: String, idMetric: Long) {
    driver.execute(688863854, """
        |INSERT OR IGNORE
        |INTO TableButtonsMetricData (idButtonsCommand, idMetric)
        |VALUES (?, ?)
        """.trimMargin(), 2) {
          bindString(1, idButtonsCommand)
          bindLong(2, idMetric)
        }
    // This insert can change both the select-to-send result and the last-rowid result, so
    // listeners of both re-run.
    notifyQueries(688863854) { database.onboardingButtonsQueries.selectButtonsMetricToSend +
        database.onboardingButtonsQueries.selectLastRowIdFromButtonsMetricData }
  }

  /**
   * The select-to-send query needs this row and the link row together; they may be inserted in
   * either order.
   */
  public override fun insertTableButtonsMetricEvent(
    idButtonsCommand: String,
    buttonName: String?,
    buttonType: String?,
    buttonTimeMetric: Long?,
    timeBindedService: Long?,
    appBindedName: String?,
    serialNumberKey: String?,
    deviceModelKey: String?,
    plugPagServiceVersion: String?
  ) {
    driver.execute(753346890, """
        |INSERT OR IGNORE
        |INTO TableButtonsMetricEvent (
        |    idButtonsCommand,
        |    buttonName,
        |    buttonType,
        |    buttonTimeMetric,
        |    timeBindedService,
        |    appBindedName,
        |    serialNumberKey,
        |    deviceModelKey,
        |    plugPagServiceVersion
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 9) {
          bindString(1, idButtonsCommand)
          bindString(2, buttonName)
          bindString(3, buttonType)
          bindLong(4, buttonTimeMetric)
          bindLong(5, timeBindedService)
          bindString(6, appBindedName)
          bindString(7, serialNumberKey)
          bindString(8, deviceModelKey)
          bindString(9, plugPagServiceVersion)
        }
    // Only the select-to-send listeners are notified, because the last-rowid query does not read
    // TableButtonsMetricEvent.
    notifyQueries(753346890) { database.onboardingButtonsQueries.selectButtonsMetricToSend }
  }
}
