/*
 * Stores metric rows in TableMetricData with two delivery flags, where 1 means still to be sent
 * and 0 means delivered. insertMetricData adds a row with both flags, each update method clears
 * one flag for an idMetric, and removeAllSent deletes rows once both flags are cleared. Every
 * write runs its SQL through the shared driver and then calls notifyQueries with listener lists
 * gathered from the sibling query objects on database, so live queries over the metric tables
 * re-run after the change. selectLastRowId reads the rowid of the latest insert on the connection.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal.LibMetrics

import br.com.obnelia.pagseguro.lib.metrics.database.internal.MetricDataQueries
import br.com.obnelia.pagseguro.lib.metrics.type.MetricType
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

/**
 * Extends TransacterImpl so these writes can run inside transactions opened on the same driver,
 * and reaches the other query objects through database to build the notification lists.
 */
internal class MetricDataQueriesImpl(
  private val database: EventMetricDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), MetricDataQueries {
  /**
   * Listeners of selectLastRowId queries, added to the notifyQueries lists of writes; the
   * copy-on-write list lets listeners change while a notification iterates over it.
   */
  internal val selectLastRowId: MutableList<Query<*>> = copyOnWriteList()

  /**
   * last_insert_rowid() is a connection value, not a column, so FROM TableMetricData LIMIT 1
   * yields one row holding it when the table has rows and no row when it is empty; read it right
   * after insertMetricData on the same driver.
   */
  public override fun selectLastRowId(): Query<Long> = Query(-433301893, selectLastRowId, driver,
      "MetricData.sq", "selectLastRowId",
      "SELECT last_insert_rowid() FROM TableMetricData LIMIT 1") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Flags are stored as 1 for true and 0 for false; for example sendToNewRelic = true and
   * sendToFirebase = false binds 1 and 0, so the row is pending only for the first flag.
   */
  public override fun insertMetricData(
    idMetric: Long?,
    metricType: MetricType,
    sendToNewRelic: Boolean,
    sendToFirebase: Boolean,
    metricTime: Long?
  ) {
    // With OR ROLLBACK, a constraint conflict rolls back the whole enclosing transaction, not just
    // this statement, and the call fails.
    driver.execute(1120611227, """
        |INSERT OR ROLLBACK
        |INTO TableMetricData (idMetric, metricType, sendToNewRelic, sendToFirebase, metricTime)
        |VALUES (?, ?, ?, ?, ?)
        """.trimMargin(), 5) {
          bindLong(1, idMetric)
          // metricType is stored as the string the table adapter encodes, so reads must decode it
          // with the same adapter.
          bindString(2, database.tableMetricDataAdapter.metricTypeAdapter.encode(metricType))
          bindLong(3, if (sendToNewRelic) 1L else 0L)
          bindLong(4, if (sendToFirebase) 1L else 0L)
          bindLong(5, metricTime)
        }
    // Notifies after the insert so each listed query sees the new row when it re-runs.
    notifyQueries(1120611227) {
          database.plugPagServicePaymentQueries.selectPaymentMetricsToSend +
          database.terminalServicePrinterQueries.selectPrinterMetricToSend +
          database.plugPagTechActivationQueries.selectTechActivationPrintMetricsToSend +
          database.terminalServiceLedQueries.selectLedMetricToSend +
          database.analysisResultQueries.selectAnalysisResultMetricToSend +
          database.terminalServiceMifareQueries.selectMifareMetricToSend +
          database.onboardingButtonsQueries.selectButtonsMetricToSend +
          database.metricDataQueries.selectLastRowId +
          database.plugPagManualActivationQueries.selectManualActivationMetricsToSend +
          database.plugPagTechActivationQueries.selectTechActivationMetricsToSend +
          database.onboardingStepsQueries.selectStepsMetricToSend +
          database.terminalServiceBeepQueries.selectBeepMetricToSend +
          database.onboardingActivationQueries.selectActivationMetricToSend +
          database.plugPagPagBankActivationQueries.selectPagBankActivationMetricsToSend +
          database.infoSisGenericMetricQueries.selectInfoSisGenericMetricToSend +
          database.onboardingTutorialQueries.selectTutorialMetricToSend
    }
  }

  /**
   * Sets sendToNewRelic to 0 on every row with this idMetric; an id with no match changes nothing
   * but listeners are still notified.
   */
  public override fun updateMetricDataSentToNewRelic(idMetric: Long) {
    driver.execute(-975596143, """
        |UPDATE TableMetricData SET sendToNewRelic = 0 WHERE idMetric = ?
        """.trimMargin(), 1) {
          bindLong(1, idMetric)
        }
    notifyQueries(-975596143) {
          database.plugPagServicePaymentQueries.selectPaymentMetricsToSend +
          database.terminalServicePrinterQueries.selectPrinterMetricToSend +
          database.plugPagTechActivationQueries.selectTechActivationPrintMetricsToSend +
          database.terminalServiceLedQueries.selectLedMetricToSend +
          database.analysisResultQueries.selectAnalysisResultMetricToSend +
          database.terminalServiceMifareQueries.selectMifareMetricToSend +
          database.onboardingButtonsQueries.selectButtonsMetricToSend +
          database.metricDataQueries.selectLastRowId +
          database.plugPagManualActivationQueries.selectManualActivationMetricsToSend +
          database.plugPagTechActivationQueries.selectTechActivationMetricsToSend +
          database.onboardingStepsQueries.selectStepsMetricToSend +
          database.terminalServiceBeepQueries.selectBeepMetricToSend +
          database.onboardingActivationQueries.selectActivationMetricToSend +
          database.plugPagPagBankActivationQueries.selectPagBankActivationMetricsToSend +
          database.infoSisGenericMetricQueries.selectInfoSisGenericMetricToSend +
          database.onboardingTutorialQueries.selectTutorialMetricToSend
    }
  }

  /**
   * A row becomes removable by removeAllSent only after both this and
   * updateMetricDataSentToNewRelic have run for its idMetric.
   */
  public override fun updateMetricDataSentToFirebase(idMetric: Long) {
    driver.execute(1391139301, """
        |UPDATE TableMetricData SET sendToFirebase = 0 WHERE idMetric = ?
        """.trimMargin(), 1) {
          bindLong(1, idMetric)
        }
    notifyQueries(1391139301) {
          database.plugPagServicePaymentQueries.selectPaymentMetricsToSend +
          database.terminalServicePrinterQueries.selectPrinterMetricToSend +
          database.plugPagTechActivationQueries.selectTechActivationPrintMetricsToSend +
          database.terminalServiceLedQueries.selectLedMetricToSend +
          database.analysisResultQueries.selectAnalysisResultMetricToSend +
          database.terminalServiceMifareQueries.selectMifareMetricToSend +
          database.onboardingButtonsQueries.selectButtonsMetricToSend +
          database.metricDataQueries.selectLastRowId +
          database.plugPagManualActivationQueries.selectManualActivationMetricsToSend +
          database.plugPagTechActivationQueries.selectTechActivationMetricsToSend +
          database.onboardingStepsQueries.selectStepsMetricToSend +
          database.terminalServiceBeepQueries.selectBeepMetricToSend +
          database.onboardingActivationQueries.selectActivationMetricToSend +
          database.plugPagPagBankActivationQueries.selectPagBankActivationMetricsToSend +
          database.infoSisGenericMetricQueries.selectInfoSisGenericMetricToSend +
          database.onboardingTutorialQueries.selectTutorialMetricToSend
    }
  }

  /**
   * Deletes only rows where both flags are 0, keeping any row still pending on either flag; when
   * no row qualifies nothing is deleted, yet listeners are notified.
   */
  public override fun removeAllSent() {
    driver.execute(737195565, """
        |DELETE FROM TableMetricData WHERE sendToFirebase = 0 AND sendToNewRelic = 0
        """.trimMargin(), 0)
    // This list also includes the last-row-id queries of the manual and PagBank activation query
    // objects, which the insert and update lists leave out.
    notifyQueries(737195565) {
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
}
