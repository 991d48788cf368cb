/*
 * Stores technician-activation metrics and their print metrics in SQLite through SQLDelight, and
 * reads them back as rows ready for sending. The insert methods each write one part of a record
 * (the link to TableMetricData, the start, steps, the result and optional flags), keyed by an
 * activation id. The select methods join those parts back onto TableMetricData. Every select
 * builds a Query registered in one of the listener lists below, and every write passes the lists
 * it may affect to notifyQueries so observed queries re-run. A record is only selected once both
 * its start and result rows exist and its metric is at least five minutes old; the resolve methods
 * fill in one missing half, and the clear methods delete metrics that have neither half.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal.LibMetrics

import br.com.obnelia.pagseguro.lib.metrics.database.internal.PlugPagTechActivationQueries
import br.com.obnelia.pagseguro.lib.metrics.database.internal.SelectTechActivationMetricsToSend
import br.com.obnelia.pagseguro.lib.metrics.database.internal.SelectTechActivationPrintMetricsToSend
import br.com.obnelia.pagseguro.lib.metrics.database.internal.TableTechActivationMetricStep
import br.com.obnelia.pagseguro.lib.metrics.type.MetricType
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

/**
 * All SQL goes through the shared driver. The database object supplies the MetricType adapter used
 * when decoding, and the listener lists of the other query classes that the clear methods notify.
 */
internal class PlugPagTechActivationQueriesImpl(
  private val database: EventMetricDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), PlugPagTechActivationQueries {
  /**
   * Holds the queries from selectLastRowIdFromTechActivationMetricData that currently have
   * listeners; a SQLDelight Query adds itself here when it gets its first listener. Only
   * insertTechActivationMetricData notifies this list. A copy-on-write list lets notification
   * iterate over it while listeners are added or removed.
   */
  internal val selectLastRowIdFromTechActivationMetricData: MutableList<Query<*>> = copyOnWriteList()

  /**
   * SelectStepsMetricsByIdTechActivationQuery registers here. insertTechActivationMetricStep is
   * the only write that notifies this list, so no other write refreshes step queries.
   */
  internal val selectStepsMetricsByIdTechActivation: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Notified by every tech-activation insert except the step insert, by both tech-activation
   * resolve methods, and by both clear methods.
   */
  internal val selectTechActivationMetricsToSend: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Notified only by insertTechActivationPrintMetricData.
   */
  internal val selectLastRowIdFromTechActivationPrintMetricData: MutableList<Query<*>> =
      copyOnWriteList()

  /**
   * Notified by the three print inserts, by both print resolve methods and by both clear methods.
   */
  internal val selectTechActivationPrintMetricsToSend: MutableList<Query<*>> = copyOnWriteList()

  /**
   * last_insert_rowid() gives the rowid of this connection's most recent successful insert into
   * any table, not only this one. An insert skipped by OR IGNORE leaves it unchanged. FROM with
   * LIMIT 1 makes the query return exactly one row when TableTechActivationMetricData has rows,
   * and no row when that table is empty.
   */
  public override fun selectLastRowIdFromTechActivationMetricData(): Query<Long> =
      Query(-1950314703, selectLastRowIdFromTechActivationMetricData, driver,
      "PlugPagTechActivation.sq", "selectLastRowIdFromTechActivationMetricData",
      "SELECT last_insert_rowid() FROM TableTechActivationMetricData LIMIT 1") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Columns 0 and 1 are read with !!, so a NULL in id or idTechActivation throws a
   * NullPointerException while mapping. Columns 2 and 3 pass NULL through as null. The cursor
   * indexes follow the column order of the SELECT * in the inner query class.
   */
  public override fun <T : Any> selectStepsMetricsByIdTechActivation(idTechActivation: String,
      mapper: (
    id: Long,
    idTechActivation: String,
    techActivationStep: String?,
    timeMetricStep: Long?
  ) -> T): Query<T> = SelectStepsMetricsByIdTechActivationQuery(idTechActivation) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getLong(3)
    )
  }

  /**
   * Maps each row straight into TableTechActivationMetricStep, keeping the cursor's column order.
   */
  public override fun selectStepsMetricsByIdTechActivation(idTechActivation: String): Query<TableTechActivationMetricStep>
      = selectStepsMetricsByIdTechActivation(idTechActivation) { id, idTechActivation_,
      techActivationStep, timeMetricStep ->
    TableTechActivationMetricStep(
      id,
      idTechActivation_,
      techActivationStep,
      timeMetricStep
    )
  }

  /**
   * Start and result are INNER JOINs, so an activation missing either row is not returned; the
   * user-profile, roll-meter and pooling tables are LEFT JOINs, so their columns come back null
   * when absent. metricTime is in milliseconds and /1000 turns it into seconds, so 600000 becomes
   * 600 s after the epoch. Only metrics at least five minutes old pass the filter. The duration
   * column is the result time minus the start time: with start 1000 and result 4500 it is 3500,
   * and NULL if either is NULL.
   */
  public override fun <T : Any> selectTechActivationMetricsToSend(mapper: (
    idMetric: Long,
    metricType: MetricType,
    sendToNewRelic: Boolean,
    sendToFirebase: Boolean,
    metricTime: Long?,
    idTechActivation: String,
    applicationCode: String?,
    serialNumber: String?,
    timeMetricStart: Long?,
    simCard: String?,
    commType: String?,
    operatorName: String?,
    technicianName: String?,
    serviceOrderNumber: String?,
    dateTime: String?,
    result: Int?,
    errorCode: String?,
    errorMessage: String?,
    timeMetricResult: Long?,
    userProfileSaved: Boolean?,
    rollMeterDateSaved: Boolean?,
    poolingCounter: Int?,
    ppsVersion: String?,
    techActivationTimeStartToResult: Long?
  ) -> T): Query<T> = Query(209349660, selectTechActivationMetricsToSend, driver,
      "PlugPagTechActivation.sq", "selectTechActivationMetricsToSend", """
  |SELECT
  |    TableTechActivationMetricData.idMetric, metricType, sendToNewRelic, sendToFirebase, metricTime,
  |    TableTechActivationMetricData.idTechActivation, applicationCode, serialNumber,
  |    timeMetricStart, simCard, commType, operatorName, technicianName, serviceOrderNumber, dateTime,
  |     result, errorCode, errorMessage, timeMetricResult, userProfileSaved, rollMeterDateSaved,
  |     poolingCounter, ppsVersion,
  |    (SELECT result.timeMetricResult - start.timeMetricStart) AS "techActivationTimeStartToResult"
  |
  |FROM TableMetricData
  |INNER JOIN TableTechActivationMetricData
  |    ON TableTechActivationMetricData.idMetric = TableMetricData.idMetric
  |INNER JOIN TableTechActivationMetricStart AS start
  |    ON start.idTechActivation = TableTechActivationMetricData.idTechActivation
  |INNER JOIN TableTechActivationMetricResult AS result
  |    ON result.idTechActivation = TableTechActivationMetricData.idTechActivation
  |LEFT JOIN TableTechActivationMetricUserProfile AS userProfile
  |    ON userProfile.idTechActivation = TableTechActivationMetricData.idTechActivation
  |LEFT JOIN TableTechActivationMetricRollMeterDate AS rollMeterDate
  |    ON rollMeterDate.idTechActivation = TableTechActivationMetricData.idTechActivation
  |LEFT JOIN TableTechActivationMetricPoolingCounter AS poolingCounter
  |    ON poolingCounter.idTechActivation = TableTechActivationMetricData.idTechActivation
  |
  |WHERE TableMetricData.metricType = "PP_TECH_ACTIVATION"
  |    AND (TableMetricData.sendToFirebase = 1 OR TableMetricData.sendToNewRelic = 1)
  |    AND datetime(TableMetricData.metricTime/1000, 'unixepoch') <= datetime('now', '-5 minutes')
  """.trimMargin()) { cursor ->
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
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getLong(15)?.toInt(),
      cursor.getString(16),
      cursor.getString(17),
      cursor.getLong(18),
      cursor.getLong(19)?.let { it == 1L },
      cursor.getLong(20)?.let { it == 1L },
      cursor.getLong(21)?.toInt(),
      cursor.getString(22),
      cursor.getLong(23)
    )
  }

  /**
   * Passes the 24 values, in order, into SelectTechActivationMetricsToSend. Decoding happens in
   * the generic overload: flag columns read 1 as true and any other value as false, nullable flags
   * keep null, and result and poolingCounter go through Long.toInt, which keeps only the low 32
   * bits of a larger value.
   */
  public override fun selectTechActivationMetricsToSend(): Query<SelectTechActivationMetricsToSend>
      = selectTechActivationMetricsToSend({ idMetric, metricType, sendToNewRelic, sendToFirebase,
      metricTime, idTechActivation, applicationCode, serialNumber, timeMetricStart, simCard,
      commType, operatorName, technicianName, serviceOrderNumber, dateTime, result, errorCode,
      errorMessage, timeMetricResult, userProfileSaved, rollMeterDateSaved, poolingCounter,
      ppsVersion, techActivationTimeStartToResult ->
    SelectTechActivationMetricsToSend(
      idMetric,
      metricType,
      sendToNewRelic,
      sendToFirebase,
      metricTime,
      idTechActivation,
      applicationCode,
      serialNumber,
      timeMetricStart,
      simCard,
      commType,
      operatorName,
      technicianName,
      serviceOrderNumber,
      dateTime,
      result,
      errorCode,
      errorMessage,
      timeMetricResult,
      userProfileSaved,
      rollMeterDateSaved,
      poolingCounter,
      ppsVersion,
      techActivationTimeStartToResult
    )
  })

  /**
   * Same behaviour as the tech-activation row-id query, but the FROM clause is
   * TableTechActivationPrintMetricData, so no row comes back when that table is empty. It still
   * reports the connection's last insert into any table.
   */
  public override fun selectLastRowIdFromTechActivationPrintMetricData(): Query<Long> =
      Query(801523888, selectLastRowIdFromTechActivationPrintMetricData, driver,
      "PlugPagTechActivation.sq", "selectLastRowIdFromTechActivationPrintMetricData",
      "SELECT last_insert_rowid() FROM TableTechActivationPrintMetricData LIMIT 1") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Works like selectTechActivationMetricsToSend for PP_TECH_ACTIVATION_PRINT metrics, but joins
   * only the print start and result tables, both as INNER JOINs, so a print record lacking either
   * row is not returned. The same five-minute age filter and the same send-flag test apply.
   * techActivationPrintTimeStartToResult is timeMetricResult minus timeMetricStart and is NULL
   * when either is NULL. In the mapper, result and step are read as Long and narrowed with toInt.
   */
  public override fun <T : Any> selectTechActivationPrintMetricsToSend(mapper: (
    idMetric: Long,
    metricType: MetricType,
    sendToNewRelic: Boolean,
    sendToFirebase: Boolean,
    metricTime: Long?,
    idTechActivationPrint: String,
    serviceOrderNumber: String?,
    ppsVersion: String?,
    serialNumber: String?,
    timeMetricStart: Long?,
    result: Int?,
    message: String?,
    errorCode: String?,
    step: Int?,
    timeMetricResult: Long?,
    techActivationPrintTimeStartToResult: Long?
  ) -> T): Query<T> = Query(-1658225021, selectTechActivationPrintMetricsToSend, driver,
      "PlugPagTechActivation.sq", "selectTechActivationPrintMetricsToSend", """
  |SELECT
  |    TableMetricData.idMetric, metricType, sendToNewRelic, sendToFirebase, metricTime,
  |    TableTechActivationPrintMetricData.idTechActivationPrint, serviceOrderNumber, ppsVersion,
  |    serialNumber, timeMetricStart, result, message, errorCode, step, timeMetricResult,
  |    (SELECT result.timeMetricResult - start.timeMetricStart) AS "techActivationPrintTimeStartToResult"
  |
  |FROM TableMetricData
  |INNER JOIN TableTechActivationPrintMetricData
  |    ON TableTechActivationPrintMetricData.idMetric = TableMetricData.idMetric
  |INNER JOIN TableTechActivationPrintMetricStart AS start
  |    ON start.idTechActivationPrint = TableTechActivationPrintMetricData.idTechActivationPrint
  |INNER JOIN TableTechActivationPrintMetricResult AS result
  |    ON result.idTechActivationPrint = TableTechActivationPrintMetricData.idTechActivationPrint
  |
  |WHERE TableMetricData.metricType = "PP_TECH_ACTIVATION_PRINT"
  |    AND (TableMetricData.sendToFirebase = 1 OR TableMetricData.sendToNewRelic = 1)
  |    AND datetime(TableMetricData.metricTime/1000, 'unixepoch') <= datetime('now', '-5 minutes')
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      database.tableMetricDataAdapter.metricTypeAdapter.decode(cursor.getString(1)!!),
      cursor.getLong(2)!! == 1L,
      cursor.getLong(3)!! == 1L,
      cursor.getLong(4),
      cursor.getString(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getLong(9),
      cursor.getLong(10)?.toInt(),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getLong(13)?.toInt(),
      cursor.getLong(14),
      cursor.getLong(15)
    )
  }

  /**
   * Passes the 16 decoded values in positional order into SelectTechActivationPrintMetricsToSend.
   */
  public override fun selectTechActivationPrintMetricsToSend(): Query<SelectTechActivationPrintMetricsToSend>
      = selectTechActivationPrintMetricsToSend({ idMetric, metricType, sendToNewRelic,
      sendToFirebase, metricTime, idTechActivationPrint, serviceOrderNumber, ppsVersion,
      serialNumber, timeMetricStart, result, message, errorCode, step, timeMetricResult,
      techActivationPrintTimeStartToResult ->
    SelectTechActivationPrintMetricsToSend(
      idMetric,
      metricType,
      sendToNewRelic,
      sendToFirebase,
      metricTime,
      idTechActivationPrint,
      serviceOrderNumber,
      ppsVersion,
      serialNumber,
      timeMetricStart,
      result,
      message,
      errorCode,
      step,
      timeMetricResult,
      techActivationPrintTimeStartToResult
    )
  })

  /**
   * Links an activation id to an existing TableMetricData row. If a table constraint rejects the
   * row, for example as a duplicate, INSERT OR IGNORE skips it without an error, and the earlier
   * link stays in place.
   */
  public override fun insertTechActivationMetricData(idTechActivation: String, idMetric: Long) {
    // The 2 passed here is the number of bound parameters and must match the placeholders in the
    // statement.
    driver.execute(-400750815, """
    |INSERT OR IGNORE
    |INTO TableTechActivationMetricData (idTechActivation, idMetric)
    |VALUES (?, ?)
    """.trimMargin(), 2) {
      // Bind indexes are 1-based and follow the order of the VALUES placeholders.
      bindString(1, idTechActivation)
      bindLong(2, idMetric)
    }
    // Refreshes the row-id query and the send query, since a new link can complete a record that
    // already has its start and result.
    notifyQueries(-400750815) { database.plugPagTechActivationQueries.selectLastRowIdFromTechActivationMetricData + database.plugPagTechActivationQueries.selectTechActivationMetricsToSend }
  }

  /**
   * A start row is one of the two halves that selectTechActivationMetricsToSend requires. A
   * repeated insert that hits a constraint is ignored, so the first start values written are the
   * ones kept.
   */
  public override fun insertTechActivationMetricStart(
    idTechActivation: String,
    applicationCode: String?,
    serialNumber: String?,
    timeMetricStart: Long?
  ) {
    driver.execute(476027851, """
    |INSERT OR IGNORE
    |INTO TableTechActivationMetricStart (
    |    idTechActivation, applicationCode, serialNumber, timeMetricStart
    |) VALUES (?, ?, ?, ?)
    """.trimMargin(), 4) {
      bindString(1, idTechActivation)
      bindString(2, applicationCode)
      bindString(3, serialNumber)
      // A null timeMetricStart is stored as NULL, which makes the computed start-to-result
      // duration NULL for that activation.
      bindLong(4, timeMetricStart)
    }
    notifyQueries(476027851) { database.plugPagTechActivationQueries.selectTechActivationMetricsToSend }
  }

  /**
   * Only this write notifies the step queries, so observers of
   * selectStepsMetricsByIdTechActivation refresh after each stored step.
   */
  public override fun insertTechActivationMetricStep(
    idStepMetric: Long?,
    idTechActivation: String,
    techActivationStep: String?,
    timeMetricStep: Long?
  ) {
    driver.execute(-400286141, """
    |INSERT OR IGNORE
    |INTO TableTechActivationMetricStep (
    |    idStepMetric, idTechActivation, techActivationStep, timeMetricStep
    |) VALUES (?, ?, ?, ?)
    """.trimMargin(), 4) {
      bindLong(1, idStepMetric)
      bindString(2, idTechActivation)
      bindString(3, techActivationStep)
      bindLong(4, timeMetricStep)
    }
    notifyQueries(-400286141) { database.plugPagTechActivationQueries.selectStepsMetricsByIdTechActivation }
  }

  /**
   * The result row is the other half required by selectTechActivationMetricsToSend. As with the
   * start row, a conflicting second insert is ignored.
   */
  public override fun insertTechActivationMetricResult(
    idTechActivation: String,
    simCard: String?,
    commType: String?,
    operatorName: String?,
    technicianName: String?,
    serviceOrderNumber: String?,
    dateTime: String?,
    result: Int?,
    errorCode: String?,
    errorMessage: String?,
    timeMetricResult: Long?,
    ppsVersion: String?
  ) {
    // Twelve placeholders, bound by the twelve calls below in the same order.
    driver.execute(1830018516, """
    |INSERT OR IGNORE
    |INTO TableTechActivationMetricResult (
    |    idTechActivation, simCard, commType, operatorName,
    |    technicianName, serviceOrderNumber, dateTime,
    |    result, errorCode, errorMessage, timeMetricResult, ppsVersion
    |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
    """.trimMargin(), 12) {
      bindString(1, idTechActivation)
      bindString(2, simCard)
      bindString(3, commType)
      bindString(4, operatorName)
      bindString(5, technicianName)
      bindString(6, serviceOrderNumber)
      bindString(7, dateTime)
      // The Int result is widened to Long for binding; null stays NULL.
      bindLong(8, result?.toLong())
      bindString(9, errorCode)
      bindString(10, errorMessage)
      bindLong(11, timeMetricResult)
      bindString(12, ppsVersion)
    }
    notifyQueries(1830018516) { database.plugPagTechActivationQueries.selectTechActivationMetricsToSend }
  }

  /**
   * Stores an optional flag that the send query reads through a LEFT JOIN, so activations without
   * this row still get sent, with userProfileSaved as null.
   */
  public override fun insertTechActivationMetricUserProfile(idTechActivation: String,
      userProfileSaved: Boolean?) {
    driver.execute(1352028167, """
    |INSERT OR IGNORE
    |INTO TableTechActivationMetricUserProfile (
    |    idTechActivation, userProfileSaved
    |) VALUES (?, ?)
    """.trimMargin(), 2) {
      bindString(1, idTechActivation)
      // true is stored as 1 and false as 0, matching how the send query decodes the column back
      // with it == 1L.
      bindLong(2, userProfileSaved?.let { if (it) 1L else 0L })
    }
    notifyQueries(1352028167) { database.plugPagTechActivationQueries.selectTechActivationMetricsToSend }
  }

  /**
   * Same pattern as the user-profile flag, for rollMeterDateSaved.
   */
  public override fun insertTechActivationMetricRollMeterDate(idTechActivation: String,
      rollMeterDateSaved: Boolean?) {
    driver.execute(-160080573, """
    |INSERT OR IGNORE
    |INTO TableTechActivationMetricRollMeterDate (
    |    idTechActivation, rollMeterDateSaved
    |) VALUES (?, ?)
    """.trimMargin(), 2) {
      bindString(1, idTechActivation)
      bindLong(2, rollMeterDateSaved?.let { if (it) 1L else 0L })
    }
    notifyQueries(-160080573) { database.plugPagTechActivationQueries.selectTechActivationMetricsToSend }
  }

  /**
   * Stores an optional count that the send query LEFT JOINs. When no row exists, poolingCounter
   * reads as null.
   */
  public override fun insertTechActivationMetricPoolingCounter(idTechActivation: String,
      poolingCounter: Int?) {
    driver.execute(-896096371, """
    |INSERT OR IGNORE
    |INTO TableTechActivationMetricPoolingCounter (
    |    idTechActivation, poolingCounter
    |) VALUES (?, ?)
    """.trimMargin(), 2) {
      bindString(1, idTechActivation)
      bindLong(2, poolingCounter?.toLong())
    }
    notifyQueries(-896096371) { database.plugPagTechActivationQueries.selectTechActivationMetricsToSend }
  }

  /**
   * Print counterpart of insertTechActivationMetricData. It notifies both the print send query and
   * the print row-id query.
   */
  public override fun insertTechActivationPrintMetricData(idTechActivationPrint: String,
      idMetric: Long) {
    driver.execute(-685291840, """
    |INSERT OR IGNORE
    |INTO TableTechActivationPrintMetricData (idTechActivationPrint, idMetric)
    |VALUES (?, ?)
    """.trimMargin(), 2) {
      bindString(1, idTechActivationPrint)
      bindLong(2, idMetric)
    }
    notifyQueries(-685291840) { database.plugPagTechActivationQueries.selectTechActivationPrintMetricsToSend + database.plugPagTechActivationQueries.selectLastRowIdFromTechActivationPrintMetricData }
  }

  /**
   * Print counterpart of insertTechActivationMetricStart, with five bound values.
   */
  public override fun insertTechActivationPrintMetricStart(
    idTechActivationPrint: String,
    serviceOrderNumber: String?,
    ppsVersion: String?,
    serialNumber: String?,
    timeMetricStart: Long?
  ) {
    driver.execute(245190668, """
    |INSERT OR IGNORE
    |INTO TableTechActivationPrintMetricStart (
    |    idTechActivationPrint, serviceOrderNumber, ppsVersion, serialNumber, timeMetricStart
    |) VALUES (?, ?, ?, ?,?)
    """.trimMargin(), 5) {
      bindString(1, idTechActivationPrint)
      bindString(2, serviceOrderNumber)
      bindString(3, ppsVersion)
      bindString(4, serialNumber)
      bindLong(5, timeMetricStart)
    }
    notifyQueries(245190668) { database.plugPagTechActivationQueries.selectTechActivationPrintMetricsToSend }
  }

  /**
   * Print counterpart of insertTechActivationMetricResult. result and step are widened from Int to
   * Long before binding.
   */
  public override fun insertTechActivationPrintMetricResult(
    idTechActivationPrint: String,
    result: Int?,
    message: String?,
    errorCode: String?,
    step: Int?,
    timeMetricResult: Long?
  ) {
    driver.execute(-1030966861, """
    |INSERT OR IGNORE
    |INTO TableTechActivationPrintMetricResult (
    |    idTechActivationPrint, result, message, errorCode, step, timeMetricResult
    |) VALUES (?, ?, ?, ?, ?, ?)
    """.trimMargin(), 6) {
      bindString(1, idTechActivationPrint)
      bindLong(2, result?.toLong())
      bindString(3, message)
      bindString(4, errorCode)
      bindLong(5, step?.toLong())
      bindLong(6, timeMetricResult)
    }
    notifyQueries(-1030966861) { database.plugPagTechActivationQueries.selectTechActivationPrintMetricsToSend }
  }

  /**
   * Deletes TableMetricData rows linked to a tech activation that has neither a start nor a result
   * row. A record with only one half is kept so the resolve methods can complete it. Only
   * TableMetricData is deleted from here.
   */
  public override fun clearIncompleteMetricTableTechActivation() {
    driver.execute(-1545037695, """
    |DELETE FROM TableMetricData
    |    WHERE idMetric IN (SELECT metricData.idMetric
    |FROM TableMetricData AS metricData
    |INNER JOIN TableTechActivationMetricData AS techActivation
    |    ON metricData.idMetric = techActivation.idMetric
    |LEFT JOIN TableTechActivationMetricStart AS start
    |    ON techActivation.idTechActivation = start.idTechActivation
    |LEFT JOIN TableTechActivationMetricResult AS result
    |    ON techActivation.idTechActivation = result.idTechActivation
    |WHERE start.idTechActivation IS NULL AND result.idTechActivation IS NULL)
    """.trimMargin(), 0)
    // The delete touches the shared TableMetricData table, so listeners of every query class that
    // reads it are notified, not just this class.
    notifyQueries(-1545037695) { database.plugPagServicePaymentQueries.selectPaymentMetricsToSend + database.terminalServicePrinterQueries.selectPrinterMetricToSend + database.plugPagTechActivationQueries.selectTechActivationPrintMetricsToSend + database.terminalServiceLedQueries.selectLedMetricToSend + database.analysisResultQueries.selectAnalysisResultMetricToSend + database.terminalServiceMifareQueries.selectMifareMetricToSend + database.plugPagManualActivationQueries.selectLastRowIdFromManualActivationMetricData + database.onboardingButtonsQueries.selectButtonsMetricToSend + database.metricDataQueries.selectLastRowId + database.plugPagManualActivationQueries.selectManualActivationMetricsToSend + database.plugPagTechActivationQueries.selectTechActivationMetricsToSend + database.onboardingStepsQueries.selectStepsMetricToSend + database.terminalServiceBeepQueries.selectBeepMetricToSend + database.onboardingActivationQueries.selectActivationMetricToSend + database.plugPagPagBankActivationQueries.selectPagBankActivationMetricsToSend + database.infoSisGenericMetricQueries.selectInfoSisGenericMetricToSend + database.onboardingTutorialQueries.selectTutorialMetricToSend + database.plugPagPagBankActivationQueries.selectLastRowIdFromPagBankActivationMetricData }
  }

  /**
   * Print counterpart of clearIncompleteMetricTableTechActivation. It removes metrics whose print
   * record has neither a start nor a result row.
   */
  public override fun clearIncompleteMetricTableTechActivationPrinter() {
    driver.execute(44721241, """
    |DELETE FROM TableMetricData
    |    WHERE idMetric IN (SELECT metricData.idMetric
    |FROM TableMetricData AS metricData
    |INNER JOIN TableTechActivationPrintMetricData AS techActivationPrinter
    |    ON metricData.idMetric = techActivationPrinter.idMetric
    |LEFT JOIN TableTechActivationPrintMetricStart AS start
    |    ON techActivationPrinter.idTechActivationPrint = start.idTechActivationPrint
    |LEFT JOIN TableTechActivationPrintMetricResult AS result
    |    ON techActivationPrinter.idTechActivationPrint = result.idTechActivationPrint
    |WHERE start.idTechActivationPrint IS NULL AND result.idTechActivationPrint IS NULL)
    """.trimMargin(), 0)
    // Notifies the same set of lists as the other clear method, because it deletes from the same
    // shared table.
    notifyQueries(44721241) { database.plugPagServicePaymentQueries.selectPaymentMetricsToSend + database.terminalServicePrinterQueries.selectPrinterMetricToSend + database.plugPagTechActivationQueries.selectTechActivationPrintMetricsToSend + database.terminalServiceLedQueries.selectLedMetricToSend + database.analysisResultQueries.selectAnalysisResultMetricToSend + database.terminalServiceMifareQueries.selectMifareMetricToSend + database.plugPagManualActivationQueries.selectLastRowIdFromManualActivationMetricData + database.onboardingButtonsQueries.selectButtonsMetricToSend + database.metricDataQueries.selectLastRowId + database.plugPagManualActivationQueries.selectManualActivationMetricsToSend + database.plugPagTechActivationQueries.selectTechActivationMetricsToSend + database.onboardingStepsQueries.selectStepsMetricToSend + database.terminalServiceBeepQueries.selectBeepMetricToSend + database.onboardingActivationQueries.selectActivationMetricToSend + database.plugPagPagBankActivationQueries.selectPagBankActivationMetricsToSend + database.infoSisGenericMetricQueries.selectInfoSisGenericMetricToSend + database.onboardingTutorialQueries.selectTutorialMetricToSend + database.plugPagPagBankActivationQueries.selectLastRowIdFromPagBankActivationMetricData }
  }

  /**
   * Adds a start row, with fixed strings and NULL timeMetricStart, for each sendable,
   * five-minute-old activation that has a result but no start. The next
   * selectTechActivationMetricsToSend then returns it, with a NULL duration. The LEFT JOIN with IS
   * NULL picks only ids lacking a start row, so the plain INSERT adds at most one row per linked
   * record. Records lacking both halves fail the INNER JOIN on result and are left for the clear
   * method.
   */
  public override fun resolveTechActivationMetricsWithoutStart() {
    driver.execute(-1777913273, """
    |INSERT INTO TableTechActivationMetricStart (
    |            idTechActivation,
    |            applicationCode,
    |            serialNumber,
    |            timeMetricStart)
    |SELECT TableTechActivationMetricData.idTechActivation,
    |        "FAKE_APPLICATION_CODE",
    |        "FAKE_SERIAL_NUMBER",
    |        NULL
    |FROM TableMetricData
    |INNER JOIN TableTechActivationMetricData
    |    ON TableTechActivationMetricData.idMetric = TableMetricData.idMetric
    |LEFT JOIN TableTechActivationMetricStart AS start
    |    ON start.idTechActivation = TableTechActivationMetricData.idTechActivation
    |INNER JOIN TableTechActivationMetricResult AS result
    |    ON result.idTechActivation = TableTechActivationMetricData.idTechActivation
    |WHERE TableMetricData.metricType = "PP_TECH_ACTIVATION"
    |    AND (TableMetricData.sendToFirebase = 1 OR TableMetricData.sendToNewRelic = 1)
    |    AND start.idTechActivation IS NULL
    |    AND datetime(TableMetricData.metricTime/1000, 'unixepoch') <= datetime('now', '-5 minutes')
    """.trimMargin(), 0)
    notifyQueries(-1777913273) { database.plugPagTechActivationQueries.selectTechActivationMetricsToSend }
  }

  /**
   * Mirror of resolveTechActivationMetricsWithoutStart: an activation with a start but no result
   * gets a result row with fixed strings, -99999 as result and NULL timeMetricResult. The send
   * query then returns it, with techActivationTimeStartToResult NULL. Only metrics flagged for at
   * least one destination and older than five minutes are affected.
   */
  public override fun resolveTechActivationMetricsWithoutResult() {
    driver.execute(677320408, """
    |INSERT INTO TableTechActivationMetricResult (
    |            idTechActivation,
    |            simCard,
    |            commType,
    |            operatorName,
    |            technicianName,
    |            serviceOrderNumber,
    |            dateTime,
    |            result,
    |            errorCode,
    |            errorMessage,
    |            timeMetricResult,
    |            ppsVersion)
    |SELECT TableTechActivationMetricData.idTechActivation,
    |        "FAKE_SIMCARD",
    |        "FAKE_COMMTYPE",
    |        "FAKE_TECH_ACTIVATION",
    |        "FAKE_TECH_NICIAN_NAME",
    |        "FAKE_SERVICE_TECH_ACTIVATION_ORDER_NUMBER",
    |        "FAKE_DATE_TIME",
    |        -99999,
    |        "FAKE_ERROR_CODE",
    |        "FAKE_ERROR_MESSAGE",
    |        NULL,
    |        "FAKE_PPS_VERSION"
    |FROM TableMetricData
    |INNER JOIN TableTechActivationMetricData
    |    ON TableTechActivationMetricData.idMetric = TableMetricData.idMetric
    |INNER JOIN TableTechActivationMetricStart AS start
    |    ON start.idTechActivation = TableTechActivationMetricData.idTechActivation
    |LEFT JOIN TableTechActivationMetricResult AS result
    |    ON result.idTechActivation = TableTechActivationMetricData.idTechActivation
    |WHERE TableMetricData.metricType = "PP_TECH_ACTIVATION"
    |    AND (TableMetricData.sendToFirebase = 1 OR TableMetricData.sendToNewRelic = 1)
    |    AND result.idTechActivation IS NULL
    |    AND datetime(TableMetricData.metricTime/1000, 'unixepoch') <= datetime('now', '-5 minutes')
    """.trimMargin(), 0)
    notifyQueries(677320408) { database.plugPagTechActivationQueries.selectTechActivationMetricsToSend }
  }

  /**
   * Print counterpart of resolveTechActivationMetricsWithoutStart. It adds a start row with fixed
   * strings and NULL timeMetricStart for each print record that has a result but no start, making
   * it selectable with a NULL duration.
   */
  public override fun resolveTechActivationPrintMetricsWithoutStart() {
    driver.execute(1016923590, """
    |INSERT INTO TableTechActivationPrintMetricStart (
    |            idTechActivationPrint,
    |            serviceOrderNumber,
    |            ppsVersion,
    |            serialNumber,
    |            timeMetricStart)
    |SELECT TableTechActivationPrintMetricData.idTechActivationPrint,
    |        "FAKE_SERVICE_PRINTER_ORDER_NUMBER",
    |        "FAKE_PPS_VERSION",
    |        "FAKE_SERIAL_NUMBER",
    |        NULL
    |FROM TableMetricData
    |INNER JOIN TableTechActivationPrintMetricData
    |    ON TableTechActivationPrintMetricData.idMetric = TableMetricData.idMetric
    |LEFT JOIN TableTechActivationPrintMetricStart AS start
    |    ON start.idTechActivationPrint = TableTechActivationPrintMetricData.idTechActivationPrint
    |INNER JOIN TableTechActivationPrintMetricResult AS result
    |    ON result.idTechActivationPrint = TableTechActivationPrintMetricData.idTechActivationPrint
    |WHERE TableMetricData.metricType = "PP_TECH_ACTIVATION_PRINT"
    |    AND (TableMetricData.sendToFirebase = 1 OR TableMetricData.sendToNewRelic = 1)
    |    AND start.idTechActivationPrint IS NULL
    |    AND datetime(TableMetricData.metricTime/1000, 'unixepoch') <= datetime('now', '-5 minutes')
    """.trimMargin(), 0)
    notifyQueries(1016923590) { database.plugPagTechActivationQueries.selectTechActivationPrintMetricsToSend }
  }

  /**
   * Print counterpart of resolveTechActivationMetricsWithoutResult. It inserts -9999 for both
   * result and step, fixed strings for message and errorCode, and NULL timeMetricResult, for print
   * records that have a start but no result.
   */
  public override fun resolveTechActivationPrintMetricsWithoutResult() {
    driver.execute(1417917241, """
    |INSERT INTO TableTechActivationPrintMetricResult (
    |            idTechActivationPrint,
    |            result,
    |            message,
    |            errorCode,
    |            step,
    |            timeMetricResult)
    |SELECT TableTechActivationPrintMetricData.idTechActivationPrint,
    |        -9999,
    |        "FAKE_MESSAGE",
    |        "FAKE_ERROR_CODE",
    |        -9999,
    |        NULL
    |FROM TableMetricData
    |INNER JOIN TableTechActivationPrintMetricData
    |    ON TableTechActivationPrintMetricData.idMetric = TableMetricData.idMetric
    |INNER JOIN TableTechActivationPrintMetricStart AS start
    |    ON start.idTechActivationPrint = TableTechActivationPrintMetricData.idTechActivationPrint
    |LEFT JOIN TableTechActivationPrintMetricResult AS result
    |    ON result.idTechActivationPrint = TableTechActivationPrintMetricData.idTechActivationPrint
    |WHERE TableMetricData.metricType = "PP_TECH_ACTIVATION_PRINT"
    |    AND (TableMetricData.sendToFirebase = 1 OR TableMetricData.sendToNewRelic = 1)
    |    AND result.idTechActivationPrint IS NULL
    |    AND datetime(TableMetricData.metricTime/1000, 'unixepoch') <= datetime('now', '-5 minutes')
    """.trimMargin(), 0)
    notifyQueries(1417917241) { database.plugPagTechActivationQueries.selectTechActivationPrintMetricsToSend }
  }

  /**
   * This query takes an argument, so it subclasses Query to keep idTechActivation and bind it on
   * each run. Its constructor registers it in the selectStepsMetricsByIdTechActivation listener
   * list, which the step insert notifies.
   */
  private inner class SelectStepsMetricsByIdTechActivationQuery<out T : Any>(
    public val idTechActivation: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectStepsMetricsByIdTechActivation, mapper) {
    /**
     * Runs again whenever the query is executed or re-executed after a notification, binding the
     * same idTechActivation each time. The 1 is the parameter count for the single placeholder.
     */
    public override fun execute(): SqlCursor =
        driver.executeQuery(-1541032840,
        """SELECT * FROM TableTechActivationMetricStep WHERE idTechActivation = ?""", 1) {
      bindString(1, idTechActivation)
    }

    /**
     * Gives the file and query label, so the query can be identified when printed or logged.
     */
    public override fun toString(): String = "PlugPagTechActivation.sq:selectStepsMetricsByIdTechActivation"
  }
}
