/*
 * Reads and writes "InfoSis generic" metrics through a SqlDelight driver: two INSERT OR IGNORE
 * methods store a metric's detail row and the row linking it to a metric id, and the read query
 * joins both with TableMetricData to find rows still due for sending. Each list field holds the
 * live Query objects of one select, and every insert calls notifyQueries on the lists whose
 * results it can change so those queries re-run. A detail row only shows up in the send query once
 * its link row and matching TableMetricData row also exist.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal.LibMetrics

import br.com.obnelia.pagseguro.lib.metrics.database.internal.InfoSisGenericMetricQueries
import br.com.obnelia.pagseguro.lib.metrics.database.internal.SelectInfoSisGenericMetricToSend

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class InfoSisGenericMetricQueriesImpl(
  private val database: EventMetricDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), InfoSisGenericMetricQueries {
  /**
   * Listeners for the send query; copy-on-write lets queries register or unregister while a
   * notification is walking the list.
   */
  internal val selectInfoSisGenericMetricToSend: MutableList<Query<*>> =
      copyOnWriteList()

  internal val selectLastRowIdFromInfoSisGenericMetricData: MutableList<Query<*>> =
      copyOnWriteList()

  /**
   * The mapper receives columns in SELECT order; the first four are asserted non-null and the two
   * send flags are stored as integers, so any value other than 1 maps to false. The WHERE keeps
   * rows flagged for at least one destination whose metricTime, stored in milliseconds and divided
   * by 1000 for unixepoch, is at least five minutes old: metricTime 1_700_000_000_000 becomes
   * 1_700_000_000 s and is returned only once the clock passes 1_700_000_300 s. Rows missing from
   * either joined table are never returned.
   */
  public override fun <T : Any> selectInfoSisGenericMetricToSend(mapper: (
    idInfoSisGenericMetric: String,
    idMetric: Long,
    sendToFirebase: Boolean,
    sendToNewRelic: Boolean,
    timeMetric: Long?,
    appVersion: String?,
    appName: String?,
    accountName: String?,
    name: String?,
    result: Long?,
    errorMessage: String?,
    errorCode: String?,
    additionalData: String?,
    runningCommand: Long?
  ) -> T): Query<T> = Query(1678208413, selectInfoSisGenericMetricToSend, driver,
      "InfoSisGenericMetric.sq", "selectInfoSisGenericMetricToSend", """
  |SELECT TableInfoSisGenericMetricData.idInfoSisGenericMetric,
  |       TableMetricData.idMetric,
  |       sendToFirebase,
  |       sendToNewRelic,
  |       timeMetric,
  |       appVersion,
  |       appName,
  |       accountName,
  |       name,
  |       result,
  |       errorMessage,
  |       errorCode,
  |       additionalData,
  |       runningCommand
  |FROM TableMetricData
  |INNER JOIN TableInfoSisGenericMetricData
  |    ON TableInfoSisGenericMetricData.idMetric = TableMetricData.idMetric
  |INNER JOIN TableInfoSisGenericMetric AS metric
  |    ON metric.idInfoSisGenericMetric = TableInfoSisGenericMetricData.idInfoSisGenericMetric
  |WHERE TableMetricData.metricType = "INFOSIS_GENERIC_METRIC"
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
      cursor.getString(8),
      cursor.getLong(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getLong(13)
    )
  }

  /**
   * Convenience overload that packs each row into SelectInfoSisGenericMetricToSend in the same
   * column order.
   */
  public override fun selectInfoSisGenericMetricToSend(): Query<SelectInfoSisGenericMetricToSend>
      = selectInfoSisGenericMetricToSend { idInfoSisGenericMetric, idMetric, sendToFirebase,
      sendToNewRelic, timeMetric, appVersion, appName, accountName, name, result, errorMessage,
      errorCode, additionalData, runningCommand ->
    SelectInfoSisGenericMetricToSend(
      idInfoSisGenericMetric,
      idMetric,
      sendToFirebase,
      sendToNewRelic,
      timeMetric,
      appVersion,
      appName,
      accountName,
      name,
      result,
      errorMessage,
      errorCode,
      additionalData,
      runningCommand
    )
  }

  /**
   * last_insert_rowid() is SQLite's per-connection value of the latest successful insert into any
   * table, so this is not tied to this table; selecting it FROM the table yields one copy per row,
   * LIMIT 1 keeps one, and an empty table gives no row at all.
   */
  public override fun selectLastRowIdFromInfoSisGenericMetricData(): Query<Long> =
      Query(-1016183959, selectLastRowIdFromInfoSisGenericMetricData, driver,
      "InfoSisGenericMetric.sq", "selectLastRowIdFromInfoSisGenericMetricData",
      "SELECT last_insert_rowid() FROM TableInfoSisGenericMetricData LIMIT 1") { cursor ->
    cursor.getLong(0)!!
  }

  public override fun insertInfoSisGenericMetricData(idInfoSisGenericMetric: String, idMetric: Long)
      {
    // OR IGNORE makes a constraint clash skip the row silently instead of throwing, and in SQLite
    // a skipped insert leaves last_insert_rowid unchanged.
    driver.execute(-1462231583, """
        |INSERT OR IGNORE
        |INTO TableInfoSisGenericMetricData(idInfoSisGenericMetric, idMetric)
        |VALUES (?, ?)
        """.trimMargin(), 2) {
          bindString(1, idInfoSisGenericMetric)
          bindLong(2, idMetric)
        }
    // Both lists are notified because a new link row changes the send query's join and the row id
    // query.
    notifyQueries(-1462231583, { database.infoSisGenericMetricQueries.selectLastRowIdFromInfoSisGenericMetricData + database.infoSisGenericMetricQueries.selectInfoSisGenericMetricToSend })
  }

  public override fun insertTableInfoSisGenericMetric(
    idInfoSisGenericMetric: String,
    timeMetric: Long?,
    appVersion: String?,
    appName: String?,
    accountName: String?,
    name: String?,
    result: Long?,
    errorMessage: String?,
    errorCode: String?,
    additionalData: String?,
    runningCommand: Long?
  ) {
    // Nullable arguments are bound as SQL NULL; OR IGNORE drops a second insert that clashes with
    // an existing idInfoSisGenericMetric under the table's constraints.
    driver.execute(1479108967, """
        |INSERT OR IGNORE
        |INTO TableInfoSisGenericMetric (
        |    idInfoSisGenericMetric,
        |    timeMetric,
        |    appVersion,
        |    appName,
        |    accountName,
        |    name,
        |    result,
        |    errorMessage,
        |    errorCode,
        |    additionalData,
        |    runningCommand
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 11) {
          bindString(1, idInfoSisGenericMetric)
          bindLong(2, timeMetric)
          bindString(3, appVersion)
          bindString(4, appName)
          bindString(5, accountName)
          bindString(6, name)
          bindLong(7, result)
          bindString(8, errorMessage)
          bindString(9, errorCode)
          bindString(10, additionalData)
          bindLong(11, runningCommand)
        }
    // Only the send query is notified here; the row id query's listeners are not re-run.
    notifyQueries(1479108967, { database.infoSisGenericMetricQueries.selectInfoSisGenericMetricToSend })
  }
}
