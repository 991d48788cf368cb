/*
 * Runs the SQL for analysis-result metrics through a SqlDriver. Two inserts write rows into
 * TableAnalysisResultMetric and into the link table TableAnalysisResultMetricData, and two queries
 * read them back. Each query keeps its listeners in a copy-on-write list, and after an insert,
 * notifyQueries signals the lists that depend on the changed table so open Query objects re-run.
 * Both inserts use INSERT OR IGNORE, so a row that breaks a uniqueness constraint is skipped and
 * the existing row stays. The typed select passes each column to the generic mapper form and
 * builds one SelectAnalysisResultMetricToSend per row.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal.LibMetrics

import br.com.obnelia.pagseguro.lib.metrics.database.internal.AnalysisResultQueries
import br.com.obnelia.pagseguro.lib.metrics.database.internal.SelectAnalysisResultMetricToSend

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class AnalysisResultQueriesImpl(
  private val database: EventMetricDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), AnalysisResultQueries {
  /**
   * Listeners of the send query. Both insert methods notify this list, so it refreshes after a
   * write to either table.
   */
  internal val selectAnalysisResultMetricToSend: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listeners of the last-rowid query. Only insertAnalysisResultMetricData notifies this list.
   */
  internal val selectLastRowIdFromAnalysisResultMetricData: MutableList<Query<*>> =
      copyOnWriteList()

  /**
   * Returns rows whose metricType is "INFOSIS_ANALYSIS_RESULT", that are flagged for at least one
   * destination, and whose metricTime, in milliseconds, is at least five minutes old. For example,
   * a metricTime of 1_000_000 is divided to 1000 seconds before datetime compares it. The cursor
   * reads flags as 1 or 0 integers and turns them into Booleans. The first four columns are
   * asserted non-null, while a NULL hasAccountActive stays null.
   */
  public override fun <T : Any> selectAnalysisResultMetricToSend(mapper: (
    idAnalysisResult: String,
    idMetric: Long,
    sendToFirebase: Boolean,
    sendToNewRelic: Boolean,
    timeMetric: Long?,
    appVersion: String?,
    appName: String?,
    accountName: String?,
    hasAccountActive: Boolean?,
    name: String?,
    result: String?,
    status: String?,
    message: String?,
    analysisOrigin: String?,
    simOperatorName: String?
  ) -> T): Query<T> = Query(-1342841617, selectAnalysisResultMetricToSend, driver,
      "AnalysisResult.sq", "selectAnalysisResultMetricToSend", """
  |SELECT TableAnalysisResultMetricData.idAnalysisResult,
  |       TableMetricData.idMetric,
  |       sendToFirebase,
  |       sendToNewRelic,
  |       timeMetric,
  |       appVersion,
  |       appName,
  |       accountName,
  |       hasAccountActive,
  |       name,
  |       result,
  |       status,
  |       message,
  |       analysisOrigin,
  |       simOperatorName
  |FROM TableMetricData
  |INNER JOIN TableAnalysisResultMetricData
  |    ON TableAnalysisResultMetricData.idMetric = TableMetricData.idMetric
  |INNER JOIN TableAnalysisResultMetric AS metric
  |    ON metric.idAnalysisResult = TableAnalysisResultMetricData.idAnalysisResult
  |WHERE TableMetricData.metricType = "INFOSIS_ANALYSIS_RESULT"
  |    AND (TableMetricData.sendToFirebase = 1 OR TableMetricData.sendToNewRelic = 1)
  |    AND datetime(TableMetricData.metricTime/1000, 'unixepoch') <= datetime('now', '-5 minutes')
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!! == 1L,
      cursor.getLong(3)!! == 1L,
      cursor.getLong(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getLong(8)?.let { it == 1L },
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14)
    )
  }

  /**
   * Maps the fifteen columns, in select order, straight into the data class.
   */
  public override fun selectAnalysisResultMetricToSend(): Query<SelectAnalysisResultMetricToSend>
      = selectAnalysisResultMetricToSend { idAnalysisResult, idMetric, sendToFirebase, sendToNewRelic, timeMetric, appVersion, appName, accountName, hasAccountActive, name, result, status, message, analysisOrigin, simOperatorName ->
    SelectAnalysisResultMetricToSend(
      idAnalysisResult,
      idMetric,
      sendToFirebase,
      sendToNewRelic,
      timeMetric,
      appVersion,
      appName,
      accountName,
      hasAccountActive,
      name,
      result,
      status,
      message,
      analysisOrigin,
      simOperatorName
    )
  }

  /**
   * last_insert_rowid() returns the rowid of the most recent successful insert on this connection,
   * whichever table it went to. An ignored INSERT OR IGNORE leaves it unchanged. FROM with LIMIT 1
   * only decides whether one row comes back: none when the table is empty.
   */
  public override fun selectLastRowIdFromAnalysisResultMetricData(): Query<Long> = Query(594911193,
      selectLastRowIdFromAnalysisResultMetricData, driver, "AnalysisResult.sq",
      "selectLastRowIdFromAnalysisResultMetricData",
      "SELECT last_insert_rowid() FROM TableAnalysisResultMetricData LIMIT 1") { cursor ->
    cursor.getLong(0)!!
  }

  public override fun insertAnalysisResultMetricData(idAnalysisResult: String, idMetric: Long) {
    driver.execute(501103027,
        """
    |INSERT OR IGNORE
    |INTO TableAnalysisResultMetricData (idAnalysisResult, idMetric)
    |VALUES (?, ?)
    """.trimMargin(), 2) {
          // Parameters are bound by 1-based index, in the order of the ? placeholders.
          bindString(1, idAnalysisResult)
          bindLong(2, idMetric)
        }
    // A new link row can change both results, so both listener lists are signalled.
    notifyQueries(501103027) {
      database.analysisResultQueries.selectAnalysisResultMetricToSend +
          database.analysisResultQueries.selectLastRowIdFromAnalysisResultMetricData
    }
  }

  public override fun insertTableAnalysisResultMetric(
    idAnalysisResult: String,
    timeMetric: Long?,
    appVersion: String?,
    appName: String?,
    accountName: String?,
    hasAccountActive: Boolean?,
    name: String?,
    result: String?,
    status: String?,
    message: String?,
    analysisOrigin: String?,
    simOperatorName: String?
  ) {
    driver.execute(922914007,
        """
    |INSERT OR IGNORE
    |INTO TableAnalysisResultMetric (
    |    idAnalysisResult,
    |    timeMetric,
    |    appVersion,
    |    appName,
    |    accountName,
    |    hasAccountActive,
    |    name,
    |    result,
    |    status,
    |    message,
    |    analysisOrigin,
    |    simOperatorName
    |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
    """.trimMargin(), 12) {
          bindString(1, idAnalysisResult)
          bindLong(2, timeMetric)
          bindString(3, appVersion)
          bindString(4, appName)
          bindString(5, accountName)
          // Stores the Boolean as 1 or 0 and null as NULL, matching the == 1L decoding on read.
          bindLong(6, hasAccountActive?.let { if (it) 1L else 0L })
          bindString(7, name)
          bindString(8, result)
          bindString(9, status)
          bindString(10, message)
          bindString(11, analysisOrigin)
          bindString(12, simOperatorName)
        }
    // Only the send query reads this table, so the rowid query is not signalled.
    notifyQueries(922914007) { database.analysisResultQueries.selectAnalysisResultMetricToSend }
  }
}
