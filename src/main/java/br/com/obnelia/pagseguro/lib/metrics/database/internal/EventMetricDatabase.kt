/*
 * Declares the metrics database as one Transacter that holds a query set per table family and is
 * built from an SqlDriver. Schema and invoke delegate to extensions from the LibMetrics package.
 * Because the interface is a Transacter, calls across several query sets can run in one
 * transaction. The driver that Schema prepares is the one invoke should open.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

import br.com.obnelia.pagseguro.lib.metrics.database.internal.LibMetrics.newInstance
import br.com.obnelia.pagseguro.lib.metrics.database.internal.LibMetrics.schema
import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver

/** The metrics database: one query set per metric family. */
internal interface EventMetricDatabase : Transacter {
  val analysisResultQueries: AnalysisResultQueries
  val infoSisGenericMetricQueries: InfoSisGenericMetricQueries
  val metricAuditQueries: MetricAuditQueries
  val metricDataQueries: MetricDataQueries
  val onboardingActivationQueries: OnboardingActivationQueries
  val onboardingButtonsQueries: OnboardingButtonsQueries
  val onboardingStepsQueries: OnboardingStepsQueries
  val onboardingTutorialQueries: OnboardingTutorialQueries
  val plugPagManualActivationQueries: PlugPagManualActivationQueries
  val plugPagPagBankActivationQueries: PlugPagPagBankActivationQueries
  val plugPagServicePaymentQueries: PlugPagServicePaymentQueries
  val plugPagTechActivationQueries: PlugPagTechActivationQueries
  val terminalServiceBeepQueries: TerminalServiceBeepQueries
  val terminalServiceLedQueries: TerminalServiceLedQueries
  val terminalServiceMifareQueries: TerminalServiceMifareQueries
  val terminalServicePrinterQueries: TerminalServicePrinterQueries

  companion object {
    /**
     * This is a getter, so each read goes through the extension again instead of caching a value.
     */
    val Schema: SqlDriver.Schema
      get() = EventMetricDatabase::class.schema

    /**
     * The adapter is required because TableMetricData stores metricType as TEXT, while
     * MetricDataQueries takes a MetricType.
     */
    operator fun invoke(driver: SqlDriver, tableMetricDataAdapter: TableMetricData.Adapter): EventMetricDatabase =
        EventMetricDatabase::class.newInstance(driver, tableMetricDataAdapter)
  }
}
