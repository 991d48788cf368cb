/*
 * Stores and reads PagBank activation metrics in SQLite through a SqlDriver. Each activation is
 * split across several rows: a data row tied to a TableMetricData entry, plus separate start,
 * result, step, user-profile, roll-meter-date and pooling-counter rows keyed by idActivation.
 * Insert methods write one row each and then notify the listener lists of queries whose results
 * could change, so live Query objects re-run. The send query joins the rows back together, but it
 * returns only activations that have both a start and a result row and whose metric is at least
 * five minutes old. Two resolve methods insert rows of fixed literal values to complete
 * activations missing one of those halves, and the clear method deletes metric entries that have
 * neither.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal.LibMetrics

import br.com.obnelia.pagseguro.lib.metrics.database.internal.PlugPagPagBankActivationQueries
import br.com.obnelia.pagseguro.lib.metrics.database.internal.SelectPagBankActivationMetricsToSend
import br.com.obnelia.pagseguro.lib.metrics.database.internal.TablePagBankActivationMetricStep
import br.com.obnelia.pagseguro.lib.metrics.type.MetricType

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

/**
 * database is used to reach other query objects' listener lists and the metricType column adapter,
 * and driver runs all SQL; TransacterImpl supplies notifyQueries.
 */
internal class PlugPagPagBankActivationQueriesImpl(
  private val database: EventMetricDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), PlugPagPagBankActivationQueries {
  /**
   * Listener list for the last-rowid query; queries registered here re-run when
   * insertPagBankActivationMetricData or clearIncompleteMetricTablePagBankActivation pass this
   * list to notifyQueries.
   */
  internal val selectLastRowIdFromPagBankActivationMetricData: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for step queries; insertPagBankActivationMetricStep is the only method in this
   * class that notifies it.
   */
  internal val selectStepsMetricsByIdActivation: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for the send query; every insert except the step insert, both resolve methods
   * and the clear method notify it.
   */
  internal val selectPagBankActivationMetricsToSend: MutableList<Query<*>> = copyOnWriteList()

  /**
   * last_insert_rowid() reports the rowid of the most recent successful insert on this connection,
   * whatever table it went into. The value is the same on every row of
   * TablePagBankActivationMetricData, and LIMIT 1 keeps one copy. When that table is empty the
   * query yields no row at all.
   */
  public override fun selectLastRowIdFromPagBankActivationMetricData(): Query<Long> = Query(2112302755,
      selectLastRowIdFromPagBankActivationMetricData, driver, "PlugPagPagBankActivation.sq",
      "selectLastRowIdFromPagBankActivationMetricData",
      "SELECT last_insert_rowid() FROM TablePagBankActivationMetricData LIMIT 1") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Runs through SelectStepsMetricsByIdActivationQuery, which binds idActivation. Columns are read
   * by position 0 to 3, so this mapping depends on the table's column order under SELECT *.
   * idStepMetric and idActivation are forced non-null with !!, so a NULL in either throws;
   * activationStep and timeMetricStep pass through as null.
   */
  public override fun <T : Any> selectStepsMetricsByIdActivation(idActivation: String, mapper: (
      idStepMetric: Long,
      idActivation: String,
      activationStep: String?,
      timeMetricStep: Long?
  ) -> T): Query<T> = SelectStepsMetricsByIdActivationQuery(idActivation) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getLong(3)
    )
  }

  /**
   * Maps each step row straight into TablePagBankActivationMetricStep; idActivation_ is the value
   * read from the row, separate from the parameter of the same name.
   */
  public override fun selectStepsMetricsByIdActivation(idActivation: String):
      Query<TablePagBankActivationMetricStep> = selectStepsMetricsByIdActivation(idActivation) {
      idStepMetric, idActivation_, activationStep, timeMetricStep ->
    TablePagBankActivationMetricStep(
      idStepMetric,
      idActivation_,
      activationStep,
      timeMetricStep
    )
  }

  /**
   * Inner joins drop any activation lacking a start or result row, while left joins let user
   * profile, roll meter date and pooling counter come back null. The computed column is
   * timeMetricResult minus timeMetricStart, for example 4500 − 1000 = 3500, and it is null if
   * either side is null. metricTime is in milliseconds and is divided by 1000 for unixepoch, so a
   * row qualifies only five minutes after it. Cursor positions follow the select list. Stored
   * integers read as true only when equal to 1, and metricType is decoded through the
   * TableMetricData adapter.
   */
  public override fun <T : Any> selectPagBankActivationMetricsToSend(mapper: (
      idMetric: Long,
      metricType: MetricType,
      sendToNewRelic: Boolean,
      sendToFirebase: Boolean,
      metricTime: Long?,
      idActivation: String,
      applicationCode: String?,
      serialNumber: String?,
      timeMetricStart: Long?,
      dateTime: String?,
      result: Int?,
      errorCode: String?,
      errorMessage: String?,
      timeMetricResult: Long?,
      userProfileSaved: Boolean?,
      rollMeterDateSaved: Boolean?,
      poolingCounter: Int?,
      ppsVersion: String?,
      pagBankActivationTimeStartToResult: Long?
  ) -> T): Query<T> = Query(1280150536, selectPagBankActivationMetricsToSend, driver,
      "PlugPagPagBankActivation.sq", "selectPagBankActivationMetricsToSend", """
  |SELECT
  |    TablePagBankActivationMetricData.idMetric, metricType, sendToNewRelic, sendToFirebase, metricTime,
  |    TablePagBankActivationMetricData.idActivation, applicationCode, serialNumber,
  |    timeMetricStart, dateTime,
  |     result, errorCode, errorMessage, timeMetricResult, userProfileSaved, rollMeterDateSaved,
  |     poolingCounter, ppsVersion,
  |    (SELECT result.timeMetricResult - start.timeMetricStart) AS "pagBankActivationTimeStartToResult"
  |FROM TableMetricData
  |INNER JOIN TablePagBankActivationMetricData
  |    ON TablePagBankActivationMetricData.idMetric = TableMetricData.idMetric
  |INNER JOIN TablePagBankActivationMetricStart AS start
  |    ON start.idActivation = TablePagBankActivationMetricData.idActivation
  |INNER JOIN TablePagBankActivationMetricResult AS result
  |    ON result.idActivation = TablePagBankActivationMetricData.idActivation
  |LEFT JOIN TablePagBankActivationMetricUserProfile AS userProfile
  |    ON userProfile.idActivation = TablePagBankActivationMetricData.idActivation
  |LEFT JOIN TablePagBankActivationMetricRollMeterDate AS rollMeterDate
  |    ON rollMeterDate.idActivation = TablePagBankActivationMetricData.idActivation
  |LEFT JOIN TablePagBankActivationMetricPoolingCounter AS poolingCounter
  |    ON poolingCounter.idActivation = TablePagBankActivationMetricData.idActivation
  |WHERE TableMetricData.metricType = "PP_PAGBANK_ACTIVATION"
  |    AND (TableMetricData.sendToFirebase = 1 OR TableMetricData.sendToNewRelic = 1)
  |    AND datetime(TableMetricData.metricTime/1000, 'unixepoch') <= datetime('now', '-5 minutes')
  """.trimMargin(), { cursor ->
    mapper(
      cursor.getLong(0)!!,
      database.tableMetricDataAdapter.metricTypeAdapter.decode(cursor.getString(1)!!),
      cursor.getLong(2)!! == 1L,
      cursor.getLong(3)!! == 1L,
      cursor.getLong(4),
      cursor.getString(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getLong(8),
      cursor.getString(9),
      cursor.getLong(10)?.toInt(),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getLong(13),
      cursor.getLong(14)?.let { it == 1L },
      cursor.getLong(15)?.let { it == 1L },
      cursor.getLong(16)?.toInt(),
      cursor.getString(17),
      cursor.getLong(18)
    )
  })

  /**
   * Packs all nineteen columns, in select order, into SelectPagBankActivationMetricsToSend.
   */
  public override fun selectPagBankActivationMetricsToSend(): Query<SelectPagBankActivationMetricsToSend> =
      selectPagBankActivationMetricsToSend { idMetric, metricType, sendToNewRelic, sendToFirebase,
          metricTime, idActivation, applicationCode, serialNumber, timeMetricStart, dateTime, result,
          errorCode, errorMessage, timeMetricResult, userProfileSaved, rollMeterDateSaved,
          poolingCounter, ppsVersion, pagBankActivationTimeStartToResult ->
    SelectPagBankActivationMetricsToSend(
      idMetric,
      metricType,
      sendToNewRelic,
      sendToFirebase,
      metricTime,
      idActivation,
      applicationCode,
      serialNumber,
      timeMetricStart,
      dateTime,
      result,
      errorCode,
      errorMessage,
      timeMetricResult,
      userProfileSaved,
      rollMeterDateSaved,
      poolingCounter,
      ppsVersion,
      pagBankActivationTimeStartToResult
    )
  }

  /**
   * Links an activation to its TableMetricData entry; OR IGNORE turns a constraint conflict into a
   * silent no-op rather than an exception.
   */
  public override fun insertPagBankActivationMetricData(idActivation: String, idMetric: Long) {
    driver.execute(1745955867, """
        |INSERT OR IGNORE
        |INTO TablePagBankActivationMetricData (idActivation, idMetric)
        |VALUES (?, ?)
        """.trimMargin(), 2) {
      bindString(1, idActivation)
      bindLong(2, idMetric)
    }
    // Both the send query and the last-rowid query read this table, so both are told to refresh.
    notifyQueries(1745955867) {
      database.plugPagPagBankActivationQueries.selectPagBankActivationMetricsToSend +
          database.plugPagPagBankActivationQueries.selectLastRowIdFromPagBankActivationMetricData
    }
  }

  /**
   * Writes the start half of an activation; without it, or without the result half, the send query
   * leaves the activation out. Null arguments bind as SQL NULL.
   */
  public override fun insertPagBankActivationMetricStart(
    idActivation: String,
    applicationCode: String?,
    serialNumber: String?,
    timeMetricStart: Long?
  ) {
    driver.execute(-1695541743, """
        |INSERT OR IGNORE
        |INTO TablePagBankActivationMetricStart (
        |    idActivation, applicationCode, serialNumber, timeMetricStart
        |) VALUES (?, ?, ?, ?)
        """.trimMargin(), 4) {
      bindString(1, idActivation)
      bindString(2, applicationCode)
      bindString(3, serialNumber)
      bindLong(4, timeMetricStart)
    }
    notifyQueries(-1695541743) {
      database.plugPagPagBankActivationQueries.selectPagBankActivationMetricsToSend
    }
  }

  /**
   * Only the step listener list is notified, because the send query never reads the step table.
   */
  public override fun insertPagBankActivationMetricStep(
    idStepMetric: Long?,
    idActivation: String,
    activationStep: String?,
    timeMetricStep: Long?
  ) {
    driver.execute(1746420541, """
        |INSERT OR IGNORE
        |INTO TablePagBankActivationMetricStep (
        |    idStepMetric, idActivation, activationStep, timeMetricStep
        |) VALUES (?, ?, ?, ?)
        """.trimMargin(), 4) {
      bindLong(1, idStepMetric)
      bindString(2, idActivation)
      bindString(3, activationStep)
      bindLong(4, timeMetricStep)
    }
    notifyQueries(1746420541) {
      database.plugPagPagBankActivationQueries.selectStepsMetricsByIdActivation
    }
  }

  /**
   * Writes the result half that the send query's inner join requires; timeMetricResult here
   * becomes the minuend of the computed duration.
   */
  public override fun insertPagBankActivationMetricResult(
    idActivation: String,
    dateTime: String?,
    result: Int?,
    errorCode: String?,
    errorMessage: String?,
    timeMetricResult: Long?,
    ppsVersion: String?
  ) {
    driver.execute(-1064129458, """
        |INSERT OR IGNORE
        |INTO TablePagBankActivationMetricResult (
        |    idActivation, dateTime,
        |    result, errorCode, errorMessage, timeMetricResult, ppsVersion
        |) VALUES (?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 7) {
      bindString(1, idActivation)
      bindString(2, dateTime)
      // The Int is widened to Long for binding, a null stays NULL, and the send query narrows it
      // back with toInt.
      bindLong(3, result?.toLong())
      bindString(4, errorCode)
      bindString(5, errorMessage)
      bindLong(6, timeMetricResult)
      bindString(7, ppsVersion)
    }
    notifyQueries(-1064129458) {
      database.plugPagPagBankActivationQueries.selectPagBankActivationMetricsToSend
    }
  }

  /**
   * Stores true as 1 and false as 0, and a null as NULL; the send query reads back only 1 as true.
   */
  public override fun insertPagBankActivationMetricUserProfile(idActivation: String, userProfileSaved: Boolean?) {
    driver.execute(-766018099, """
        |INSERT OR IGNORE
        |INTO TablePagBankActivationMetricUserProfile (
        |    idActivation, userProfileSaved
        |) VALUES (?, ?)
        """.trimMargin(), 2) {
      bindString(1, idActivation)
      bindLong(2, userProfileSaved?.let { if (it) 1L else 0L })
    }
    notifyQueries(-766018099) {
      database.plugPagPagBankActivationQueries.selectPagBankActivationMetricsToSend
    }
  }

  /**
   * Uses the same 1, 0 or NULL storage as the user-profile insert, and is read back through the
   * send query's left join.
   */
  public override fun insertPagBankActivationMetricRollMeterDate(idActivation: String,
      rollMeterDateSaved: Boolean?) {
    driver.execute(211956105, """
        |INSERT OR IGNORE
        |INTO TablePagBankActivationMetricRollMeterDate (
        |    idActivation, rollMeterDateSaved
        |) VALUES (?, ?)
        """.trimMargin(), 2) {
      bindString(1, idActivation)
      bindLong(2, rollMeterDateSaved?.let { if (it) 1L else 0L })
    }
    notifyQueries(211956105) {
      database.plugPagPagBankActivationQueries.selectPagBankActivationMetricsToSend
    }
  }

  /**
   * The counter is widened to Long for binding and narrowed with toInt when the send query reads
   * it.
   */
  public override fun insertPagBankActivationMetricPoolingCounter(idActivation: String,
      poolingCounter: Int?) {
    driver.execute(2047106055, """
        |INSERT OR IGNORE
        |INTO TablePagBankActivationMetricPoolingCounter (
        |    idActivation, poolingCounter
        |) VALUES (?, ?)
        """.trimMargin(), 2) {
      bindString(1, idActivation)
      bindLong(2, poolingCounter?.toLong())
    }
    notifyQueries(2047106055) {
      database.plugPagPagBankActivationQueries.selectPagBankActivationMetricsToSend
    }
  }

  /**
   * Deletes metric entries for PagBank activations that have neither a start nor a result row;
   * activations with just one of the two are left for the resolve methods. Unlike the send query,
   * no metric type, send flag or age filter applies here.
   */
  public override fun clearIncompleteMetricTablePagBankActivation() {
    driver.execute(-975575737, """
        |DELETE FROM TableMetricData
        |    WHERE idMetric IN (SELECT metricData.idMetric
        |FROM TableMetricData AS metricData
        |INNER JOIN TablePagBankActivationMetricData AS PagBankActivation
        |    ON metricData.idMetric = PagBankActivation.idMetric
        |LEFT JOIN TablePagBankActivationMetricStart AS start
        |    ON PagBankActivation.idActivation = start.idActivation
        |LEFT JOIN TablePagBankActivationMetricResult AS result
        |    ON PagBankActivation.idActivation = result.idActivation
        |WHERE start.idActivation IS NULL AND result.idActivation IS NULL)
        """.trimMargin(), 0)
    // The delete is on TableMetricData, so this notifies listener lists across many other query
    // objects in database as well as this class's two.
    notifyQueries(-975575737) {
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
   * Finds activations that have a result but no start and that pass the same type, send-flag and
   * five-minute filters as the send query. It gives each a start row of fixed literal codes and a
   * NULL timeMetricStart, so the send query will return it with a null duration. This is a plain
   * INSERT, not OR IGNORE, so a constraint conflict raises an error instead of being skipped.
   */
  public override fun resolvePagBankActivationMetricsWithoutStart() {
    driver.execute(-1126614285, """
        |INSERT INTO TablePagBankActivationMetricStart (
        |            idActivation,
        |            applicationCode,
        |            serialNumber,
        |            timeMetricStart)
        |SELECT TablePagBankActivationMetricData.idActivation,
        |        "FAKE_APPLICATION_CODE",
        |        "FAKE_SERIAL_NUMBER",
        |        NULL
        |FROM TableMetricData
        |INNER JOIN TablePagBankActivationMetricData
        |    ON TablePagBankActivationMetricData.idMetric = TableMetricData.idMetric
        |LEFT JOIN TablePagBankActivationMetricStart AS start
        |    ON start.idActivation = TablePagBankActivationMetricData.idActivation
        |INNER JOIN TablePagBankActivationMetricResult AS result
        |    ON result.idActivation = TablePagBankActivationMetricData.idActivation
        |WHERE TableMetricData.metricType = "PP_PAGBANK_ACTIVATION"
        |    AND (TableMetricData.sendToFirebase = 1 OR TableMetricData.sendToNewRelic = 1)
        |    AND start.idActivation IS NULL
        |    AND datetime(TableMetricData.metricTime/1000, 'unixepoch') <= datetime('now', '-5 minutes')
        """.trimMargin(), 0)
    notifyQueries(-1126614285) {
      database.plugPagPagBankActivationQueries.selectPagBankActivationMetricsToSend
    }
  }

  /**
   * Mirrors the start case. Activations with a start but no result get a result row of fixed
   * literal text, result −99999 and a NULL timeMetricResult, which makes them selectable with a
   * null duration. Activations missing both halves are not touched here;
   * clearIncompleteMetricTablePagBankActivation removes those.
   */
  public override fun resolvePagBankActivationMetricsWithoutResult() {
    driver.execute(-607247444, """
        |INSERT INTO TablePagBankActivationMetricResult (
        |            idActivation,
        |            dateTime,
        |            result,
        |            errorCode,
        |            errorMessage,
        |            timeMetricResult,
        |            ppsVersion)
        |SELECT TablePagBankActivationMetricData.idActivation,
        |        "FAKE_DATE_TIME",
        |        -99999,
        |        "FAKE_ERROR_CODE",
        |        "FAKE_ERROR_MESSAGE",
        |        NULL,
        |        "FAKE_PPS_VERSION"
        |FROM TableMetricData
        |INNER JOIN TablePagBankActivationMetricData
        |    ON TablePagBankActivationMetricData.idMetric = TableMetricData.idMetric
        |INNER JOIN TablePagBankActivationMetricStart AS start
        |    ON start.idActivation = TablePagBankActivationMetricData.idActivation
        |LEFT JOIN TablePagBankActivationMetricResult AS result
        |    ON result.idActivation = TablePagBankActivationMetricData.idActivation
        |WHERE TableMetricData.metricType = "PP_PAGBANK_ACTIVATION"
        |    AND (TableMetricData.sendToFirebase = 1 OR TableMetricData.sendToNewRelic = 1)
        |    AND result.idActivation IS NULL
        |    AND datetime(TableMetricData.metricTime/1000, 'unixepoch') <= datetime('now', '-5 minutes')
        """.trimMargin(), 0)
    notifyQueries(-607247444) {
      database.plugPagPagBankActivationQueries.selectPagBankActivationMetricsToSend
    }
  }

  /**
   * Keeps idActivation so that execute can rebind it on every re-run. The Query base registers it
   * in the selectStepsMetricsByIdActivation list, which is how a step insert's notification
   * reaches it.
   */
  private inner class SelectStepsMetricsByIdActivationQuery<out T : Any>(
    public val idActivation: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectStepsMetricsByIdActivation, mapper) {
    /**
     * Each call opens a fresh cursor with idActivation bound to the single placeholder; the mapper
     * given at construction then reads rows from it by position.
     */
    public override fun execute(): SqlCursor = driver.executeQuery(1607802062, """SELECT * FROM TablePagBankActivationMetricStep WHERE idActivation = ?""",
        1) {
      bindString(1, idActivation)
    }

    public override fun toString(): String = "PlugPagPagBankActivation.sq:selectStepsMetricsByIdActivation"
  }
}
