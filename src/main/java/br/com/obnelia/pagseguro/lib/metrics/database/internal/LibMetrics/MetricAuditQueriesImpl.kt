/*
 * Keeps an audit log of metric events in TableMetricAudit, one row per insertMetricAudit call, and
 * reports them as counts grouped by date, event name and tool for days before today. Once a group
 * has been reported, removeDailyReport deletes every row of that group so it is not counted again.
 * Both writes notify the listeners of the report query so an observed report refreshes.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal.LibMetrics

import br.com.obnelia.pagseguro.lib.metrics.database.internal.MetricAuditQueries
import br.com.obnelia.pagseguro.lib.metrics.database.internal.SelectAllDailyReportNotSend

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class MetricAuditQueriesImpl(
  private val database: EventMetricDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), MetricAuditQueries {
  internal val selectAllDailyReportNotSend: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Three inserts with equal toolName, eventName and eventDate come back as one row with
   * numberOfEvents 3. Grouping uses the raw eventDate text, while the filter uses date(eventDate),
   * so rows dated today stay out until the next day, and a value SQLite's date() cannot parse
   * gives NULL and is excluded.
   */
  public override fun <T : Any> selectAllDailyReportNotSend(mapper: (
    eventDate: String,
    eventName: String,
    toolName: String,
    numberOfEvents: Long
  ) -> T): Query<T> = Query(1712286202, selectAllDailyReportNotSend, driver, "MetricAudit.sq",
      "selectAllDailyReportNotSend", """
  |SELECT
  |    eventDate,
  |    eventName,
  |    toolName,
  |    count(*) AS numberOfEvents
  |FROM TableMetricAudit
  |WHERE date(eventDate) <= date('now', '-1 day')
  |GROUP BY eventDate, eventName, toolName
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!
    )
  }

  public override fun selectAllDailyReportNotSend(): Query<SelectAllDailyReportNotSend> =
      selectAllDailyReportNotSend { eventDate, eventName, toolName, numberOfEvents ->
    SelectAllDailyReportNotSend(
      eventDate,
      eventName,
      toolName,
      numberOfEvents
    )
  }

  public override fun insertMetricAudit(
    toolName: String,
    eventName: String,
    eventDate: String
  ) {
    driver.execute(-1482427687, """
        |INSERT INTO TableMetricAudit (
        |    id, toolName, eventName, eventDate
        |) VALUES (NULL, ?, ?, ?)
        """.trimMargin(), 3) {
          bindString(1, toolName)
          bindString(2, eventName)
          bindString(3, eventDate)
        }
    notifyQueries(-1482427687, { database.metricAuditQueries.selectAllDailyReportNotSend })
  }

  public override fun removeDailyReport(
    toolName: String,
    eventName: String,
    eventDate: String
  ) {
    // Deletes the whole group matched by the three values, however many rows it holds, mirroring
    // one row of the daily report.
    driver.execute(-443063088, """
        |DELETE FROM TableMetricAudit
        |WHERE toolName = ? AND eventName = ? AND eventDate = ?
        """.trimMargin(), 3) {
          bindString(1, toolName)
          bindString(2, eventName)
          bindString(3, eventDate)
        }
    notifyQueries(-443063088, { database.metricAuditQueries.selectAllDailyReportNotSend })
  }
}
