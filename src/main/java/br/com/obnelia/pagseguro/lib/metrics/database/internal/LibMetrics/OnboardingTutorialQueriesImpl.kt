/*
 * Stores and reads onboarding tutorial metrics through a SqlDriver, spanning the generic metric
 * table, a table linking a tutorial command to a metric id, and a permissions table keyed by the
 * same command id. Each read returns a Query that registers its listeners in one of the two lists
 * below. After each insert runs its SQL, notifyQueries uses those lists to tell live queries whose
 * tables changed to re-run. The select uses inner joins, so a metric is returned only once both
 * its link row and its permissions row have been inserted.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal.LibMetrics

import br.com.obnelia.pagseguro.lib.metrics.database.internal.OnboardingTutorialQueries
import br.com.obnelia.pagseguro.lib.metrics.database.internal.SelectTutorialMetricToSend
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class OnboardingTutorialQueriesImpl(
  private val database: EventMetricDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), OnboardingTutorialQueries {
  /**
   * Listeners for the select query; both inserts notify this list because it reads both tables
   * they write.
   */
  internal val selectTutorialMetricToSend: MutableList<Query<*>> = copyOnWriteList()

  internal val selectLastRowIdFromTutorialMetricData: MutableList<Query<*>> =
      copyOnWriteList()

  /**
   * Booleans are stored as integers: 1 maps to true and any other value to false.
   * allPermissionGranted keeps SQL NULL as null. metricTime is in milliseconds and is divided by
   * 1000 for unixepoch, so a metric recorded three minutes ago is skipped until two more minutes
   * pass.
   */
  public override fun <T : Any> selectTutorialMetricToSend(mapper: (
    idTutorialCommand: String,
    idMetric: Long,
    sendToFirebase: Boolean,
    sendToNewRelic: Boolean,
    allPermissionGranted: Boolean?,
    timeBindedService: Long?,
    appBindedName: String?,
    serialNumberKey: String?,
    deviceModelKey: String?,
    plugPagServiceVersion: String?
  ) -> T): Query<T> = Query(1903549812, selectTutorialMetricToSend, driver, "OnboardingTutorial.sq",
      "selectTutorialMetricToSend", """
  |SELECT TableTutorialMetricData.idTutorialCommand,
  |       TableMetricData.idMetric,
  |       sendToFirebase,
  |       sendToNewRelic,
  |       allPermissionGranted,
  |       timeBindedService,
  |       appBindedName,
  |       serialNumberKey,
  |       deviceModelKey,
  |       plugPagServiceVersion
  |FROM TableMetricData
  |INNER JOIN TableTutorialMetricData
  |    ON TableTutorialMetricData.idMetric = TableMetricData.idMetric
  |INNER JOIN TableTutorialMetricPermissions AS event
  |    ON event.idTutorialCommand = TableTutorialMetricData.idTutorialCommand
  |WHERE TableMetricData.metricType = "OB_TUTORIAL"
  |    AND (TableMetricData.sendToFirebase = 1 OR TableMetricData.sendToNewRelic = 1)
  |    AND datetime(TableMetricData.metricTime/1000, 'unixepoch') <= datetime('now', '-5 minutes')
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!! == 1L,
      cursor.getLong(3)!! == 1L,
      cursor.getLong(4)?.let { it == 1L },
      cursor.getLong(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9)
    )
  }

  public override fun selectTutorialMetricToSend(): Query<SelectTutorialMetricToSend> =
      selectTutorialMetricToSend { idTutorialCommand, idMetric, sendToFirebase, sendToNewRelic,
          allPermissionGranted, timeBindedService, appBindedName, serialNumberKey, deviceModelKey,
          plugPagServiceVersion ->
    SelectTutorialMetricToSend(
      idTutorialCommand,
      idMetric,
      sendToFirebase,
      sendToNewRelic,
      allPermissionGranted,
      timeBindedService,
      appBindedName,
      serialNumberKey,
      deviceModelKey,
      plugPagServiceVersion
    )
  }

  /**
   * last_insert_rowid() is SQLite's per-connection value from the latest successful insert,
   * whichever table it hit. The FROM with LIMIT 1 yields no row at all while
   * TableTutorialMetricData is empty.
   */
  public override fun selectLastRowIdFromTutorialMetricData(): Query<Long> =
      Query(-1172536610, selectLastRowIdFromTutorialMetricData, driver, "OnboardingTutorial.sq",
      "selectLastRowIdFromTutorialMetricData",
      "SELECT last_insert_rowid() FROM TableTutorialMetricData LIMIT 1") { cursor ->
    cursor.getLong(0)!!
  }

  public override fun insertTutorialMetricData(idTutorialCommand: String, idMetric: Long): Unit {
    // INSERT OR IGNORE silently skips a row that breaks a uniqueness constraint, so repeating a
    // pair raises no error. An ignored insert does not change last_insert_rowid().
    driver.execute(1263380792, """
    |INSERT OR IGNORE
    |INTO TableTutorialMetricData (idTutorialCommand, idMetric)
    |VALUES (?, ?)
    """.trimMargin(), 2) {
      bindString(1, idTutorialCommand)
      bindLong(2, idMetric)
    }
    notifyQueries(1263380792, {
      database.onboardingTutorialQueries.selectLastRowIdFromTutorialMetricData +
          database.onboardingTutorialQueries.selectTutorialMetricToSend })
  }

  public override fun insertTableTutorialMetricPermissions(
    idTutorialCommand: String,
    allPermissionGranted: Boolean?,
    timeBindedService: Long?,
    appBindedName: String?,
    serialNumberKey: String?,
    deviceModelKey: String?,
    plugPagServiceVersion: String?
  ): Unit {
    driver.execute(-49530232, """
    |INSERT OR IGNORE
    |INTO TableTutorialMetricPermissions (
    |    idTutorialCommand,
    |    allPermissionGranted,
    |    timeBindedService,
    |    appBindedName,
    |    serialNumberKey,
    |    deviceModelKey,
    |    plugPagServiceVersion
    |) VALUES (?, ?, ?, ?, ?, ?, ?)
    """.trimMargin(), 7) {
      bindString(1, idTutorialCommand)
      // Encodes the flag as 1 or 0 and binds NULL when it is unknown, matching how the select
      // decodes it.
      bindLong(2, allPermissionGranted?.let { if (it) 1L else 0L })
      bindLong(3, timeBindedService)
      bindString(4, appBindedName)
      bindString(5, serialNumberKey)
      bindString(6, deviceModelKey)
      bindString(7, plugPagServiceVersion)
    }
    // Only the select is notified here, since this insert does not touch TableTutorialMetricData.
    notifyQueries(-49530232, { database.onboardingTutorialQueries.selectTutorialMetricToSend })
  }
}
