/*
 * Stores and reads manual-activation metrics in SQLite through SQLDelight. An activation id is
 * linked to a shared metric row, and then start, step, result and optional user-profile,
 * roll-meter-date and product-initialization rows are added under that id. The send query joins
 * these rows and returns an activation only when it has both a start and a result and its metric
 * is at least five minutes old. The two resolve methods fill in a missing start or result, and the
 * clear method deletes metrics that have neither. Each write notifies the listener lists held in
 * the fields, so observing queries re-run.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal.LibMetrics

import br.com.obnelia.pagseguro.lib.metrics.database.internal.PlugPagManualActivationQueries
import br.com.obnelia.pagseguro.lib.metrics.database.internal.SelectManualActivationMetricsToSend
import br.com.obnelia.pagseguro.lib.metrics.database.internal.TableManualActivationMetricStep
import br.com.obnelia.pagseguro.lib.metrics.type.MetricType
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

/**
 * Runs the SQL statements through the shared driver. The parent database object is used for two
 * things: the metric-type column adapter, and the listener lists of every query group, which are
 * needed to notify queries that read tables this class changes.
 */
internal class PlugPagManualActivationQueriesImpl(
  private val database: EventMetricDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), PlugPagManualActivationQueries {

  /**
   * Holds the live Query objects created by the last-rowid select. Inserts pass this list to
   * notifyQueries. The copy-on-write list lets listeners be added or removed while a notification
   * is iterating over it.
   */
  internal val selectLastRowIdFromManualActivationMetricData: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Holds the live step queries. Only inserting a step notifies this list, because no other write
   * here touches the step table.
   */
  internal val selectStepsMetricsByIdActivation: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Holds the live send queries. Nearly every write here notifies this list, because the send
   * query joins all the manual-activation tables.
   */
  internal val selectManualActivationMetricsToSend: MutableList<Query<*>> = copyOnWriteList()

  override fun selectLastRowIdFromManualActivationMetricData(): Query<Long> {
    // last_insert_rowid() reports the rowid of the last insert on this connection, whatever table
    // it went into. The FROM and LIMIT only make the query return one row when the data table has
    // at least one row; on an empty table the query returns no rows at all.
    return Query(
      -959312783,
      selectLastRowIdFromManualActivationMetricData,
      driver,
      "PlugPagManualActivation.sq",
      "selectLastRowIdFromManualActivationMetricData",
      "SELECT last_insert_rowid() FROM TableManualActivationMetricData LIMIT 1"
    ) { cursor ->
      cursor.getLong(0)!!
    }
  }

  override fun <T : Any> selectStepsMetricsByIdActivation(
    idActivation: String,
    mapper: (
      idStepMetric: Long,
      idActivation: String,
      activationStep: String?,
      timeMetricStep: Long?
    ) -> T
  ): Query<T> {
    // The custom query class is used instead of the plain Query constructor because this select
    // takes a bound idActivation parameter. Nullable columns are read without !!, so a NULL step
    // name or time reaches the mapper as null.
    return SelectStepsMetricsByIdActivationQuery(idActivation) { cursor ->
      mapper(
        cursor.getLong(0)!!,
        cursor.getString(1)!!,
        cursor.getString(2),
        cursor.getLong(3)
      )
    }
  }

  override fun selectStepsMetricsByIdActivation(idActivation: String):
    Query<TableManualActivationMetricStep> {
      // Convenience overload that maps each row straight into the generated step data class.
      return selectStepsMetricsByIdActivation(idActivation) {
        idStepMetric: Long, idActivation: String, activationStep: String?, timeMetricStep: Long? ->
        TableManualActivationMetricStep(
          idStepMetric, idActivation, activationStep, timeMetricStep
        )
      }
    }

  /**
   * The mapper receives the 19 columns in SELECT order. Booleans are stored as integers, and a
   * nullable Boolean is null when its LEFT JOIN found no row.
   */
  override fun <T : Any> selectManualActivationMetricsToSend(
    mapper: (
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
      productInitializationSuccessfully: Boolean?,
      ppsVersion: String?,
      manualActivationTimeStartToResult: Long?
    ) -> T
  ): Query<T> {
    // The INNER JOINs on start and result drop any activation that lacks either row, while the
    // LEFT JOINs keep activations without profile, roll-meter or initialization rows. The duration
    // is result time minus start time; for example, 15000 and 12000 give 3000. It is NULL if
    // either time is NULL, which is always the case for starts inserted by
    // resolveManualActivationMetricsWithoutStart. The time filter divides the millisecond
    // metricTime by 1000 to get Unix seconds, so a metric recorded three minutes ago stays hidden
    // for two more minutes.
    return Query(
      -143916228,
      selectManualActivationMetricsToSend,
      driver,
      "PlugPagManualActivation.sq",
      "selectManualActivationMetricsToSend",
      """
  |SELECT
  |    TableManualActivationMetricData.idMetric, metricType, sendToNewRelic, sendToFirebase, metricTime,
  |    TableManualActivationMetricData.idActivation, applicationCode, serialNumber,
  |    timeMetricStart, dateTime,
  |     result, errorCode, errorMessage, timeMetricResult, userProfileSaved, rollMeterDateSaved,
  |     productInitializationSuccessfully, ppsVersion,
  |    (SELECT result.timeMetricResult - start.timeMetricStart) AS "manualActivationTimeStartToResult"
  |
  |FROM TableMetricData
  |INNER JOIN TableManualActivationMetricData
  |    ON TableManualActivationMetricData.idMetric = TableMetricData.idMetric
  |INNER JOIN TableManualActivationMetricStart AS start
  |    ON start.idActivation = TableManualActivationMetricData.idActivation
  |INNER JOIN TableManualActivationMetricResult AS result
  |    ON result.idActivation = TableManualActivationMetricData.idActivation
  |LEFT JOIN TableManualActivationMetricUserProfile AS userProfile
  |    ON userProfile.idActivation = TableManualActivationMetricData.idActivation
  |LEFT JOIN TableManualActivationMetricRollMeterDate AS rollMeterDate
  |    ON rollMeterDate.idActivation = TableManualActivationMetricData.idActivation
  |LEFT JOIN TableManualActivationMetricProductInitialization AS productInitialization
  |    ON productInitialization.idActivation = TableManualActivationMetricData.idActivation
  |
  |WHERE TableMetricData.metricType = "PP_MANUAL_ACTIVATION"
  |    AND (TableMetricData.sendToFirebase = 1 OR TableMetricData.sendToNewRelic = 1)
  |    AND datetime(TableMetricData.metricTime/1000, 'unixepoch') <= datetime('now', '-5 minutes')
""".trimMargin()
    ) { cursor ->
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
        cursor.getLong(14)?.let {
            // A NULL column stays null instead of becoming false, so a missing profile row can be
            // told apart from a stored false.
            it == 1L
        },
        cursor.getLong(15)?.let {
            it == 1L
        },
        cursor.getLong(16)?.let {
            it == 1L
        },
        cursor.getString(17),
        cursor.getLong(18)
      )
    }
  }

  override fun selectManualActivationMetricsToSend():
    Query<SelectManualActivationMetricsToSend> {
      // Builds the generated row class, passing the arguments positionally in the same order as
      // the columns.
      return selectManualActivationMetricsToSend(
                    {
              idMetric: Long, metricType: MetricType, sendToNewRelic: Boolean, sendToFirebase: Boolean,
              metricTime: Long?, idActivation: String, applicationCode: String?, serialNumber: String?,
              timeMetricStart: Long?, dateTime: String?, result: Int?, errorCode: String?,
              errorMessage: String?, timeMetricResult: Long?, userProfileSaved: Boolean?,
              rollMeterDateSaved: Boolean?, productInitializationSuccessfully: Boolean?,
              ppsVersion: String?, manualActivationTimeStartToResult: Long? ->
          SelectManualActivationMetricsToSend(idMetric, metricType, sendToNewRelic, sendToFirebase,
              metricTime, idActivation, applicationCode, serialNumber,
              timeMetricStart, dateTime, result, errorCode,
              errorMessage, timeMetricResult, userProfileSaved, rollMeterDateSaved,
              productInitializationSuccessfully, ppsVersion,
              manualActivationTimeStartToResult)
        }
      )
    }

  /**
   * INSERT OR IGNORE skips a row that breaks a table constraint without raising an error, so
   * linking the same activation twice is harmless.
   */
  override fun insertManualActivationMetricData(idActivation: String, idMetric: Long) {
    driver.execute(
      identifier = -947320639,
      sql = """
  |INSERT OR IGNORE
  |INTO TableManualActivationMetricData (idActivation, idMetric)
  |VALUES (?, ?)
  """.trimMargin(),
      parameters = 2
    ) {
      bindString(1, idActivation)
      bindLong(2, idMetric)
    }
    // The last-rowid query is notified as well, because this insert changes what
    // last_insert_rowid() returns.
    notifyQueries(-947320639) { database.plugPagManualActivationQueries.selectLastRowIdFromManualActivationMetricData +
        database.plugPagManualActivationQueries.selectManualActivationMetricsToSend }
  }

  /**
   * Any of the three metadata fields may be null. Null is bound as SQL NULL, and a NULL
   * timeMetricStart makes the computed duration NULL.
   */
  override fun insertManualActivationMetricStart(
    idActivation: String,
    applicationCode: String?,
    serialNumber: String?,
    timeMetricStart: Long?
  ) {
    driver.execute(
      identifier = 712232491,
      sql = """
  |INSERT OR IGNORE
  |INTO TableManualActivationMetricStart (
  |    idActivation, applicationCode, serialNumber, timeMetricStart
  |) VALUES (?, ?, ?, ?)
  """.trimMargin(),
      parameters = 4
    ) {
      bindString(1, idActivation)
      bindString(2, applicationCode)
      bindString(3, serialNumber)
      bindLong(4, timeMetricStart)
    }
    // A new start can make a waiting activation complete for the send query, so that query is
    // re-run.
    notifyQueries(712232491) { database.plugPagManualActivationQueries.selectManualActivationMetricsToSend }
  }

  override fun insertManualActivationMetricStep(
    idStepMetric: Long?,
    idActivation: String,
    activationStep: String?,
    timeMetricStep: Long?
  ) {
    driver.execute(
      identifier = -946855965,
      sql = """
  |INSERT OR IGNORE
  |INTO TableManualActivationMetricStep (
  |    idStepMetric, idActivation, activationStep, timeMetricStep
  |) VALUES (?, ?, ?, ?)
  """.trimMargin(),
      parameters = 4
    ) {
      // A null idStepMetric is bound as SQL NULL. Whatever the step table does with it is decided
      // by its schema.
      bindLong(1, idStepMetric)
      bindString(2, idActivation)
      bindString(3, activationStep)
      bindLong(4, timeMetricStep)
    }
    // Only step queries read the step table, so only they are notified.
    notifyQueries(-946855965) { database.plugPagManualActivationQueries.selectStepsMetricsByIdActivation }
  }

  /**
   * result is widened to Long for binding; null stays NULL.
   */
  override fun insertManualActivationMetricResult(
    idActivation: String,
    dateTime: String?,
    result: Int?,
    errorCode: String?,
    errorMessage: String?,
    timeMetricResult: Long?,
    ppsVersion: String?
  ) {
    driver.execute(
      identifier = 562427764,
      sql = """
  |INSERT OR IGNORE
  |INTO TableManualActivationMetricResult (
  |    idActivation, dateTime,
  |    result, errorCode, errorMessage, timeMetricResult, ppsVersion
  |) VALUES (?, ?, ?, ?, ?, ?, ?)
  """.trimMargin(),
      parameters = 7
    ) {
      bindString(1, idActivation)
      bindString(2, dateTime)
      bindLong(3, result?.toLong())
      bindString(4, errorCode)
      bindString(5, errorMessage)
      bindLong(6, timeMetricResult)
      bindString(7, ppsVersion)
    }
    // A new result can complete an activation that already has a start, so the send query is
    // notified.
    notifyQueries(562427764) { database.plugPagManualActivationQueries.selectManualActivationMetricsToSend }
  }

  override fun insertManualActivationMetricUserProfile(
    idActivation: String,
    userProfileSaved: Boolean?
  ) {
    driver.execute(
      identifier = 1301494375,
      sql = """
  |INSERT OR IGNORE
  |INTO TableManualActivationMetricUserProfile (
  |    idActivation, userProfileSaved
  |) VALUES (?, ?)
  """.trimMargin(),
      parameters = 2
    ) {
      bindString(1, idActivation)
      // The nullable Boolean becomes 1, 0 or NULL, which the send mapper turns back into true,
      // false or null.
      bindLong(2, userProfileSaved?.let { if (it) 1L else 0L })
    }
    notifyQueries(1301494375) { database.plugPagManualActivationQueries.selectManualActivationMetricsToSend }
  }

  override fun insertManualActivationMetricRollMeterDate(
    idActivation: String,
    rollMeterDateSaved: Boolean?
  ) {
    driver.execute(
      identifier = -1478414429,
      sql = """
  |INSERT OR IGNORE
  |INTO TableManualActivationMetricRollMeterDate (
  |    idActivation, rollMeterDateSaved
  |) VALUES (?, ?)
  """.trimMargin(),
      parameters = 2
    ) {
      bindString(1, idActivation)
      // Same 1/0/NULL encoding as the profile flag, so the send mapper's let-conversion reads it
      // back unchanged.
      bindLong(2, rollMeterDateSaved?.let { if (it) 1L else 0L })
    }
    notifyQueries(-1478414429) { database.plugPagManualActivationQueries.selectManualActivationMetricsToSend }
  }

  override fun insertManualActivationMetricProductInitialization(
    idActivation: String,
    productInitializationSuccessfully: Boolean?
  ) {
    driver.execute(
      identifier = 782736184,
      sql = """
  |INSERT OR IGNORE
  |INTO TableManualActivationMetricProductInitialization (
  |    idActivation, productInitializationSuccessfully
  |) VALUES (?, ?)
  """.trimMargin(),
      parameters = 2
    ) {
      bindString(1, idActivation)
      // Same 1/0/NULL encoding as the other optional flags.
      bindLong(2, productInitializationSuccessfully?.let { if (it) 1L else 0L })
    }
    notifyQueries(782736184) { database.plugPagManualActivationQueries.selectManualActivationMetricsToSend }
  }

  /**
   * Deletes the shared metric rows of activations that have neither a start nor a result. Unlike
   * the resolve methods, this has no age or send-flag filter, so it also removes such metrics
   * recorded moments ago. Activations with only one of the two rows are kept for the resolve
   * methods.
   */
  override fun clearIncompleteMetricTableManualActivation() {
    driver.execute(
      identifier = -834993247,
      sql = """
  |DELETE FROM TableMetricData
  |    WHERE idMetric IN (SELECT metricData.idMetric
  |FROM TableMetricData AS metricData
  |INNER JOIN TableManualActivationMetricData AS activation
  |    ON metricData.idMetric = activation.idMetric
  |LEFT JOIN TableManualActivationMetricStart AS start
  |    ON activation.idActivation = start.idActivation
  |LEFT JOIN TableManualActivationMetricResult AS result
  |    ON activation.idActivation = result.idActivation
  |WHERE start.idActivation IS NULL AND result.idActivation IS NULL)
  """.trimMargin(),
      parameters = 0
    )
    // TableMetricData is shared by every metric kind, so deleting from it re-runs every listed
    // query that reads it, across all query groups.
    notifyQueries(-834993247) {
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
        database.plugPagPagBankActivationQueries.selectLastRowIdFromPagBankActivationMetricData }
  }

  /**
   * Gives each activation that has a result but no start a start row with fixed literal codes and
   * a NULL time. This uses the same type, send-flag and five-minute filters as the send query, so
   * after it runs those activations pass the send query's INNER JOIN on start. A plain INSERT is
   * used here, not OR IGNORE.
   */
  override fun resolveManualActivationMetricsWithoutStart() {
    driver.execute(
      identifier = -84371257,
      sql = """
  |INSERT INTO TableManualActivationMetricStart (
  |            idActivation,
  |            applicationCode,
  |            serialNumber,
  |            timeMetricStart)
  |SELECT TableManualActivationMetricData.idActivation,
  |        "FAKE_APPLICATION_CODE",
  |        "FAKE_SERIAL_NUMBER",
  |        NULL
  |FROM TableMetricData
  |INNER JOIN TableManualActivationMetricData
  |    ON TableManualActivationMetricData.idMetric = TableMetricData.idMetric
  |LEFT JOIN TableManualActivationMetricStart AS start
  |    ON start.idActivation = TableManualActivationMetricData.idActivation
  |INNER JOIN TableManualActivationMetricResult AS result
  |    ON result.idActivation = TableManualActivationMetricData.idActivation
  |WHERE TableMetricData.metricType = "PP_MANUAL_ACTIVATION"
  |    AND (TableMetricData.sendToFirebase = 1 OR TableMetricData.sendToNewRelic = 1)
  |    AND start.idActivation IS NULL
  |    AND datetime(TableMetricData.metricTime/1000, 'unixepoch') <= datetime('now', '-5 minutes')
  """.trimMargin(),
      parameters = 0
    )
    // The new start rows affect only what the send query returns.
    notifyQueries(-84371257) { database.plugPagManualActivationQueries.selectManualActivationMetricsToSend }
  }

  /**
   * The mirror of the method above: each activation that has a start but no result gets a result
   * row with fixed literals and the integer -99999. Because each resolve method needs the other
   * table's row, an activation with neither row is filled by neither method; only the clear method
   * removes it.
   */
  override fun resolveManualActivationMetricsWithoutResult() {
    driver.execute(
      identifier = 1637515352,
      sql = """
  |INSERT INTO TableManualActivationMetricResult (
  |            idActivation,
  |            dateTime,
  |            result,
  |            errorCode,
  |            errorMessage,
  |            timeMetricResult,
  |            ppsVersion)
  |SELECT TableManualActivationMetricData.idActivation,
  |        "FAKE_DATE_TIME",
  |        -99999,
  |        "FAKE_ERROR_CODE",
  |        "FAKE_ERROR_MESSAGE",
  |        NULL,
  |        "FAKE_PPS_VERSION"
  |FROM TableMetricData
  |INNER JOIN TableManualActivationMetricData
  |    ON TableManualActivationMetricData.idMetric = TableMetricData.idMetric
  |INNER JOIN TableManualActivationMetricStart AS start
  |    ON start.idActivation = TableManualActivationMetricData.idActivation
  |LEFT JOIN TableManualActivationMetricResult AS result
  |    ON result.idActivation = TableManualActivationMetricData.idActivation
  |WHERE TableMetricData.metricType = "PP_MANUAL_ACTIVATION"
  |    AND (TableMetricData.sendToFirebase = 1 OR TableMetricData.sendToNewRelic = 1)
  |    AND result.idActivation IS NULL
  |    AND datetime(TableMetricData.metricTime/1000, 'unixepoch') <= datetime('now', '-5 minutes')
  """.trimMargin(),
      parameters = 0
    )
    // The new result rows can complete activations for the send query, so that query is re-run.
    notifyQueries(1637515352) { database.plugPagManualActivationQueries.selectManualActivationMetricsToSend }
  }

  /**
   * Query subclass that binds idActivation each time it executes. It registers in the step
   * listener list, so step inserts make it re-run.
   */
  private inner class SelectStepsMetricsByIdActivationQuery<out T : Any>(
    val idActivation: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectStepsMetricsByIdActivation, mapper) {
    /**
     * SELECT * depends on the table's column order matching the mapper's indexes 0 to 3: id,
     * activation, step name and time.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = 1878935154,
      sql = """SELECT * FROM TableManualActivationMetricStep WHERE idActivation = ?""",
      parameters = 1
    ) {
      bindString(1, idActivation)
    }

    /**
     * Gives a readable label made of the source .sq file and the query name, instead of the
     * default object description.
     */
    override fun toString(): String = "PlugPagManualActivation.sq:selectStepsMetricsByIdActivation"
  }
}
